// Stand-in for the Expo lineargradient package (host modules): the host loads its modules.
package expo.modules.lineargradient;

import org.unimodules.core.interfaces.Package;

public class LinearGradientPackage implements Package {
}
