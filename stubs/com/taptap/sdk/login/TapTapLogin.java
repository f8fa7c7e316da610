// Stand-in for the TapTap sign-in service: no account until a caller signs one in.
package com.taptap.sdk.login;

public class TapTapLogin {
    private static TapTapAccount currentAccount;

    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    public static void signIn(TapTapAccount account) {
        currentAccount = account;
    }
}
