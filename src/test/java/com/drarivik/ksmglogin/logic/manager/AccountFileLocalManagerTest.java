/*
 * Robolectric tests of the local account store, run through AccountFileLocalManager against the
 * files that StreamFactory names. setUp starts the server, grants permissions and inits the SDK on
 * a plain activity. Tests then save, delete and list accounts, or first write raw JSON files to
 * cover records stored by app name, a damaged file and the move from the old file. tearDown ends
 * the SDK so that the next test starts afresh.
 */
package com.drarivik.ksmglogin.logic.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.drarivik.ksmglogin.SdkTestSupport;
import com.drarivik.ksmglogin.db.SdkSharePreferences;
import com.drarivik.ksmglogin.db.account.AccountLocalModel;
import com.drarivik.ksmglogin.logic.FileActionType;
import com.drarivik.ksmglogin.logic.bean.Account;
import com.drarivik.ksmglogin.manager.KSGameSdkManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountFileLocalManagerTest {
    private Activity game;
    private AccountFileLocalManager manager;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.server();
        SdkTestSupport.grantPermissions();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity stands in for the game, so these tests do not run the demo's own init
        // and login.
        KSGameSdkManager.getInstance().init(game, new SdkTestSupport.GameCallback());
        manager = AccountFileLocalManager.getInstance();
    }

    @After
    public void tearDown() {
        SdkTestSupport.endSdk();
    }

    private Account account(String passport, String packageName, long time) {
        Account account = new Account();
        account.setPassport(passport);
        account.setPackagename(packageName);
        account.setUid("uid-" + passport);
        // mutk carries the time, so a test can tell which save of the same passport was kept:
        // alice01 saved at 3000 gives mutk-alice013000.
        account.setMutk("mutk-" + passport + time);
        account.setTime(time);
        return account;
    }

    private File accountFile() {
        return new File(StreamFactory.getNewExternalPath(game));
    }

    @Test
    public void savedAccountsAreListedNewestFirstAndUpdatedInPlace() {
        // Nothing is stored before the first save, so auto-login is off.
        assertFalse(manager.isAutoLogin());
        manager.saveAccountToFile(account("alice01", game.getPackageName(), 1000));
        assertTrue(manager.isAutoLogin());
        manager.saveAccountToFile(account("bobby02", game.getPackageName(), 2000));
        manager.saveAccountToFile(account("alice01", game.getPackageName(), 3000));

        ArrayList<Account> list = manager.getAllUsrList();
        // Two accounts plus one trailing entry: the list ends with an add-button item, so its size
        // is the account count plus one.
        assertEquals(3, list.size());
        assertEquals("alice01", list.get(0).getPassport());
        // The second save of alice01 replaced the first in place and moved it to the top, instead
        // of adding another entry.
        assertEquals("mutk-alice013000", list.get(0).getMutk());
        assertEquals("bobby02", list.get(1).getPassport());
        assertTrue(list.get(2).isIsaddbutton());
    }

    @Test
    public void newestAccountOfThisAppIsPickedForAutoLogin() {
        manager.saveAccountToFile(account("alice01", game.getPackageName(), 1000));
        // bobby02 is the newest record overall but belongs to another package, so it must not be
        // picked.
        manager.saveAccountToFile(account("bobby02", "com.other.game", 5000));
        manager.saveAccountToFile(account("carol03", game.getPackageName(), 2000));

        Account newest = manager.getNewLocalUsrInfo();
        assertEquals("carol03", newest.getPassport());
        assertEquals(1, manager.getUserType());
    }

    @Test
    public void savingForAPackageWhoseNameStartsAnotherOfTheSameUserKeepsBoth() {
        // The .hd package name begins with this app's package name, so a check by prefix would
        // confuse the two records.
        manager.saveAccountToFile(account("alice01", game.getPackageName() + ".hd", 1000));
        manager.saveAccountToFile(account("alice01", game.getPackageName(), 2000));

        assertEquals("alice01", manager.getNewLocalUsrInfo().getPassport());
        assertEquals(1, manager.getUserType());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recordUnderAnAppNameIsListedForEveryPackageOfThatName() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // The same label as the test app, which the two-package assertion below requires.
        other.applicationInfo.nonLocalizedLabel = "KSMGLogin";
        shadowOf(game.getPackageManager()).installPackage(other);
        FileWriter writer = new FileWriter(accountFile());
        writer.write("{\"usr\":[\"olduser1\"],\"info\":[{\"passport\":\"olduser1\",\"mutk\":\"tok\","
                + "\"uid\":\"77\",\"game_name\":\"KSMGLogin\",\"time\":1000,\"isofficial\":true}]}");
        writer.close();

        HashSet<String> packages = new HashSet<String>();
        // handleSQL returns an untyped result, which is cast to the account list here; the HashSet
        // folds duplicate package names.
        for (Account account : (ArrayList<Account>) AccountLocalModel.getInstance().handleSQL(2, null, FileActionType.QUERY)) {
            packages.add(account.getPackagename());
        }
        assertEquals(2, packages.size());
        assertTrue(packages.contains(game.getPackageName()) && packages.contains("com.other.game"));
    }

    @Test
    public void deletingOneAccountKeepsTheOthers() {
        manager.saveAccountToFile(account("alice01", game.getPackageName(), 1000));
        manager.saveAccountToFile(account("bobby02", game.getPackageName(), 2000));

        manager.DelAccountToFile("alice01", game.getPackageName());

        ArrayList<Account> list = manager.getAllUsrList();
        assertEquals(2, list.size());
        // bobby02 is left first, followed by the add-button item.
        assertEquals("bobby02", list.get(0).getPassport());
    }

    @Test
    public void damagedFileIsResetAndTheNextSaveWorks() throws Exception {
        FileWriter writer = new FileWriter(accountFile());
        // Cut-off JSON that no parser can read.
        writer.write("{\"info\":[{broken\n");
        writer.close();

        // Only the add-button item is left, so reading a damaged file yields no accounts instead
        // of an exception.
        assertEquals(1, manager.getAllUsrList().size());
        manager.saveAccountToFile(account("alice01", game.getPackageName(), 1000));

        ArrayList<Account> list = manager.getAllUsrList();
        assertEquals(2, list.size());
        assertEquals("alice01", list.get(0).getPassport());
    }

    @Test
    public void oldFormatFileIsMovedAcrossOnce() throws Exception {
        FileWriter writer = new FileWriter(StreamFactory.getOldExternalPath(game));
        // Old format: it includes a psw field and stores the package name in game_name.
        writer.write("{\"usr\":[\"olduser1\"],\"info\":[{\"passport\":\"olduser1\",\"psw\":\"\","
                + "\"mutk\":\"tok\",\"uid\":\"77\",\"game_name\":\"" + game.getPackageName()
                + "\",\"time\":1000,\"isofficial\":true}]}");
        writer.close();
        SdkSharePreferences.setFirstlogin(false);

        // Constructing a manager is what picks up the old file here; the checks read through the
        // shared instance from getInstance.
        new AccountFileLocalManager();
        ArrayList<Account> list = manager.getAllUsrList();
        assertEquals("olduser1", list.get(0).getPassport());
        assertEquals("tok", list.get(0).getMutk());

        manager.DelAccountToFile("olduser1", game.getPackageName());
        // After the delete, a second construction must not bring olduser1 back, which shows the
        // old file is moved only once.
        new AccountFileLocalManager();
        // A size of 1 means only the add-button item is left.
        assertEquals(1, manager.getAllUsrList().size());
    }
}
