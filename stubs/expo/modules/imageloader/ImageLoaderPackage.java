// Stand-in for the Expo imageloader package (host modules): the host loads its modules.
package expo.modules.imageloader;

import org.unimodules.core.interfaces.Package;

public class ImageLoaderPackage implements Package {
}
