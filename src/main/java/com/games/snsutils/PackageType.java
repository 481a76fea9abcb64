package com.games.snsutils;

/**
 * The kind of package this build is: 0 is the Google Play package, 10 the Kakao package.
 */
public class PackageType {
	public static final int PACKAGE_GOOGLE = 0;
	public static final int PACKAGE_KAKAO = 10;

	private static PackageType instance = null;
	/**
	 * Nothing in this class changes it, so getPackageType returns PACKAGE_GOOGLE.
	 */
	private int packageType = PACKAGE_GOOGLE;

	public static PackageType instance() {
		if (instance == null)
			instance = new PackageType();
		return instance;
	}

	public int getPackageType() {
		return packageType;
	}
}
