// Stand-in for the Expo webbrowser package (host modules): the host loads its modules.
package expo.modules.webbrowser;

import org.unimodules.core.interfaces.Package;

public class WebBrowserPackage implements Package {
}
