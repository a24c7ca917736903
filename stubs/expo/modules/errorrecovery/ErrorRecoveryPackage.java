// Stand-in for the Expo errorrecovery package (host modules): the host loads its modules.
package expo.modules.errorrecovery;

import org.unimodules.core.interfaces.Package;

public class ErrorRecoveryPackage implements Package {
}
