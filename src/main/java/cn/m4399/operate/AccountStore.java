/*
 * Keeps a short newest-first list of account names in preferences, stored as one comma-joined
 * string under the key "accounts". getInstance returns the one shared store, and init must run
 * before any other method because prefs is only created there. addAccount and removeAccount each
 * load the list, rebuild the string and write the whole string back.
 */
package cn.m4399.operate;

import android.content.Context;

public class AccountStore {
    private static AccountStore instance;

    private PrefsHelper prefs;

    private AccountStore() {

    }

    public static AccountStore getInstance() {
        synchronized (AccountStore.class) {
            if (instance == null) {
                instance = new AccountStore();
            }
        }

        return instance;
    }

    /**
     * Returns this so a caller can chain init onto getInstance.
     */
    public AccountStore init(Context context) {
        prefs = new PrefsHelper(context, "ope_sdk", "accounts");
        return this;
    }

    /**
     * Returns true if at least one entry equal to account was found; every matching entry is
     * dropped, and the rebuilt list is written back even when nothing matched.
     */
    public boolean removeAccount(String account) {
        boolean existed = false;
        String[] oldAccounts = loadAccounts();
        if (oldAccounts != null) {
            // find and remove.
            int index = -1;
            String newAccounts = "";

            for (int i = 0; i < oldAccounts.length; i++) {
                if (account.equals(oldAccounts[i])) {
                    index = i;
                } else {
                    newAccounts = newAccounts.length() != 0 ? newAccounts + "," + oldAccounts[i] :
                            oldAccounts[i];
                }
            }

            saveAccounts(newAccounts);
            existed = index != -1;
        }

        return existed;
    }

    /**
     * The new account goes first and at most four other entries follow, so the list holds at most
     * five; for example "b,c,d,e,f" plus "c" becomes "c,b,d,e,f", and plus "a" becomes
     * "a,b,c,d,e".
     */
    public void addAccount(String account) {
        String[] oldAccounts = loadAccounts();
        if (oldAccounts == null) {
            saveAccounts(account);
        } else {
            String newAccounts = account;
            // Counts the old entries kept so far; copies of the new account are skipped before
            // this count.
            int expired = 0;
            for (int i = 0; i < oldAccounts.length; i++) {
                if (account.equals(oldAccounts[i])) {
                    continue;
                }

                if (expired >= 4) {
                    continue;
                }
                newAccounts += "," + oldAccounts[i];
                expired++;
            }

            saveAccounts(newAccounts);
        }
    }

    private void saveAccounts(String accounts) {
        prefs.putString("accounts", accounts);
    }

    /**
     * Returns null, not an empty array, when nothing or an empty string is stored.
     */
    public String[] loadAccounts() {
        String[] accounts = null;
        String records = prefs.getString("accounts", null);
        if (records != null && records.length() > 0) {
            accounts = records.split(",");
        }

        return accounts;
    }

    /**
     * Returns the raw stored string, which is the whole comma-joined list with the newest account
     * first.
     */
    public String getLastAccount() {
        return prefs.getString("accounts");
    }
}
