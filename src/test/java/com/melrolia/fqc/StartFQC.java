package com.melrolia.fqc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.FihFingerManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.fqc.child.ExtSDCardTestReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Starts FQC as a factory operator does: dials the secret code (-Dcode=372 by default), lets the
 * app's receiver start the test list, shows its title and rows and the test screen it starts next.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFQC {

    /**
     * The phone's part of a secret code: the broadcast goes to each receiver whose manifest filter
     * takes it (Robolectric's own delivery drops the filters' data schemes).
     */
    static void dial(Application app, String code) throws Exception {
        Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + code));
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list loads its rows on a thread of its own: lets it finish and the main looper run.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what the phone has installed beside the app: the companion tester and the fingerprint service
        app.registerReceiver(new ExtSDCardTestReceiver(), ExtSDCardTestReceiver.requests());
        ShadowContextImpl phone = Shadow.extract(app.getBaseContext());
        phone.setSystemService("fpmanager", new FihFingerManager(0));
        String code = System.getProperty("code", "372");
        dial(app, code);
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            System.out.println("Secret code " + code + " starts nothing.");
            return;
        }
        Activity list = Robolectric.buildActivity(FQCTestItemListActivity.class, started).setup().get();
        settle();
        System.out.println("Secret code " + code + ": " + list.getTitle());
        ListView rows = ((FQCTestItemListActivity) list).getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            TextView row = (TextView) rows.getAdapter().getView(i, null, rows);
            System.out.println("  " + i + ". " + row.getText());
        }
        Intent next = shadowOf(list).getNextStartedActivity();
        System.out.println("Next screen: " + (next == null ? "none (tap a row)" : next.getComponent().getClassName()));
    }
}
