// Stand-in for the Expo keepawake package (host modules): the host loads its modules.
package expo.modules.keepawake;

import org.unimodules.core.interfaces.Package;

public class KeepAwakePackage implements Package {
}
