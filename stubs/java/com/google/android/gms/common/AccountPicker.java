// Stand-in for Google Play services AccountPicker: the account chooser is a sign-in service, so its
// intent targets no real activity. Callers read the chosen account's name from the result under
// "authAccount" (AccountManager.KEY_ACCOUNT_NAME).
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
    public static final String ACTION_CHOOSE_ACCOUNT = "an.osintsev.allcoinrus.stub.CHOOSE_ACCOUNT";

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
                                                String[] allowableAccountTypes, boolean alwaysPromptForAccount,
                                                String descriptionOverrideText, String addAccountAuthTokenType,
                                                String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        return new Intent(ACTION_CHOOSE_ACCOUNT);
    }
}
