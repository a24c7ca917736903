// Stand-in for the Expo filesystem package (host modules): the host loads its modules.
package expo.modules.filesystem;

import org.unimodules.core.interfaces.Package;

public class FileSystemPackage implements Package {
}
