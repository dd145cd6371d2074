/*
 * Follows a logged-out user from the follow tab to the login screen, through a refused and then an
 * accepted registration, and back to a follow tab that now opens. The intent that the tab started
 * is reused to build LoginActivity, and AppUtil.loadUser checks what was stored after each
 * attempt.
 */
package com.belrerix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.CustomApp;
import app.TestServer;
import app.data.AppUtil;
import app.model.UserModel;

import com.funny.hot.trending.tiktok.video.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void gatedTabOpensLoginThatRegistersTheUser() throws Exception {
        CustomApp.getInstance().getPrefs().clearLoginInfo();
        final Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        sure.findViewById(R.id.layoutTabFollow).performClick();
        // Robolectric does not launch the login screen; the started intent is taken from the queue
        // and used to build it.
        Intent intent = shadowOf(sure).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // No name: the stand-in refuses it and nothing is kept.
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(TestServer.idleUntil(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(AppUtil.loadUser());

        ((EditText) login.findViewById(R.id.edtNameLogin)).setText("Eve Tester");
        login.findViewById(R.id.btnLogin).performClick();
        // The activity finishing marks success; the stored user then has the typed name, type
        // email, a server-issued id and token, and the server's default avatar.
        assertTrue(TestServer.idleUntil(login::isFinishing));
        UserModel user = AppUtil.loadUser();
        assertEquals("Eve Tester", user.name);
        assertEquals("email", user.type);
        assertTrue(user.id > 4 && user.token.length() > 0);
        assertTrue(user.image.endsWith("/media/avatar_default.png"));

        // The follow tab now opens; the new user follows nobody.
        sure.findViewById(R.id.layoutTabFollow).performClick();
        // A null next intent means the tab switched in place instead of starting the login screen,
        // and the empty follow list shows its notice.
        assertNull(shadowOf(sure).getNextStartedActivity());
        assertTrue(TestServer.idleUntil(() -> "———No Followings Content———".equals(
                ((TextView) sure.findViewById(R.id.containerFollow).findViewById(R.id.txtTitleError)).getText().toString())));
    }
}
