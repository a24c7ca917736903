// Stand-in for the Expo font package (host modules): the host loads its modules.
package expo.modules.font;

import org.unimodules.core.interfaces.Package;

public class FontLoaderPackage implements Package {
}
