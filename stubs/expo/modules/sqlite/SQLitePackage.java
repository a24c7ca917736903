// Stand-in for the Expo sqlite package (host modules): the host loads its modules.
package expo.modules.sqlite;

import org.unimodules.core.interfaces.Package;

public class SQLitePackage implements Package {
}
