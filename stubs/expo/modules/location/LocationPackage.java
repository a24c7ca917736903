// Stand-in for the Expo location package (host modules): the host loads its modules.
package expo.modules.location;

import org.unimodules.core.interfaces.Package;

public class LocationPackage implements Package {
}
