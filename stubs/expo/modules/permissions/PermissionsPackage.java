// Stand-in for the Expo permissions package (host modules): the host loads its modules.
package expo.modules.permissions;

import org.unimodules.core.interfaces.Package;

public class PermissionsPackage implements Package {
}
