/*
 * Checks that Loader picks its message table from the configured locale. A Chinese locale, with or
 * without a script tag, yields the Chinese strings, and a French locale yields the English ones.
 */
package com.evvirex.larkcore.localization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

    @Test
    public void chineseLocaleLoadsChineseStringsAnyOtherEnglish() {
        RuntimeEnvironment.setQualifiers("zh-rCN");
        // Each qualifier change is followed by update before any getMessage call, so the checks
        // see the table chosen for that locale.
        Loader.update(RuntimeEnvironment.getApplication());
        assertEquals("登录成功", Loader.getMessage().getVrclientLoginsuccess());
        assertEquals("分", Loader.getMessage().getTimeMinute());

        // a locale with a script tag, as Android 7 and later give
        RuntimeEnvironment.setQualifiers("b+zh+Hans+CN");
        Loader.update(RuntimeEnvironment.getApplication());
        assertEquals("登录成功", Loader.getMessage().getVrclientLoginsuccess());

        // A locale other than Chinese is expected to give the English strings.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        Loader.update(RuntimeEnvironment.getApplication());
        assertEquals("Login successful", Loader.getMessage().getVrclientLoginsuccess());
        assertEquals("Minute", Loader.getMessage().getTimeMinute());
    }
}
