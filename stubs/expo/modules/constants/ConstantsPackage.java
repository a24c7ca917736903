// Stand-in for the Expo constants package (host modules): the host loads its modules.
package expo.modules.constants;

import org.unimodules.core.interfaces.Package;

public class ConstantsPackage implements Package {
}
