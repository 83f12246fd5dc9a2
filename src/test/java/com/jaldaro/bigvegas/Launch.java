package com.jaldaro.bigvegas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: starts MainActivity under Robolectric as the launcher does, prints the
 * app's log, then the query string that the game reads at start.
 * mvn -q test -Dtest=Launch [-Dlink=URL] [-Dreward=TEXT]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void start()
    {
        ShadowLog.stream = System.out;
        start(System.getProperty("link"), System.getProperty("reward"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("AppLinkQueryString = " + MainActivity.getAppLinkQueryString());
    }

    /**
     * Launches MainActivity with the link as the intent's data and the reward message as its
     * extra, each when given. Android signs every installed app; Robolectric does not, so the
     * package gets a signature first.
     */
    public static ActivityController<MainActivity> start(String link, String reward)
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("3082010a0282010100") };

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        if (link != null && !link.isEmpty())
            intent.setData(Uri.parse(link));
        if (reward != null && !reward.isEmpty())
            intent.putExtra(MainActivity.REWARD_MSG, reward);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
