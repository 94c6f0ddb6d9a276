package com.FenbeTor.user.EasyAccounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: opens screens as the app joins them, and sets up state (registration, coins,
 * Prime, sign-in) as a test's own step.
 */
final class Screens {

    private Screens() {
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens the screen that {@code from} started last, checking that it is {@code screen}. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SQLiteDatabase db() {
        return RuntimeEnvironment.getApplication().openOrCreateDatabase("CustomerDB", Context.MODE_PRIVATE, null);
    }

    static int count(String sql, String... args) {
        SQLiteDatabase db = db();
        Cursor cursor = db.rawQuery(sql, args);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    /** The registration that the first run writes, so that Home stays open. */
    static void registered() {
        SQLiteDatabase db = db();
        db.execSQL("CREATE TABLE IF NOT EXISTS RegisterUser(MobileNum VARCHAR, ValidFrom INTEGER, ValidTill INTEGER, Password VARCHAR);");
        db.execSQL("INSERT INTO RegisterUser (MobileNum,ValidFrom,ValidTill,Password) VALUES(?,?,?,?);",
                new Object[]{"9876543210", System.currentTimeMillis(), System.currentTimeMillis() + 86400000L * 365, "secret"});
        db.close();
    }

    /** A registered user's Home screen, which also grants the starting coins. */
    static MainActivity home() {
        registered();
        return open(MainActivity.class);
    }

    /** Sets the coin balance as Home would find it kept, then opens Home so that it loads it. */
    static MainActivity homeWithCoins(int coins) {
        MainActivity home = home();
        SQLiteDatabase db = db();
        db.execSQL("UPDATE RewardUser SET RewardBalance = ?;", new Object[]{coins});
        db.close();
        return open(MainActivity.class);
    }

    /** Makes the user Prime as Home would find it kept, then opens Home so that it loads it. */
    static MainActivity homeAsPrime() {
        home();
        SQLiteDatabase db = db();
        db.execSQL("UPDATE PremiumUser SET PremiumBalance = 1;");
        db.close();
        return open(MainActivity.class);
    }

    /** Signs in through Home's "My Details" button and the sign-in stand-in. */
    static void signIn(MainActivity home, String phoneNumber) {
        home.findViewById(R.id.btnMyDetails).performClick();
        Intent signInIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity signIn = Robolectric.buildActivity(activityClass(signInIntent), signInIntent).setup().get();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText(phoneNumber);
        signIn.findViewById(android.R.id.button1).performClick();
        shadowOf(home).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Every visible text on the screen, one per line. */
    static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
