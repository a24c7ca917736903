// Stand-in for Expo unimodules' Package (host modules): a package of modules the host loads.
package org.unimodules.core.interfaces;

public interface Package {
}
