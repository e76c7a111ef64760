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
        Loader.update(RuntimeEnvironment.getApplication());
        assertEquals("登录成功", Loader.getMessage().getVrclientLoginsuccess());
        assertEquals("分", Loader.getMessage().getTimeMinute());

        RuntimeEnvironment.setQualifiers("fr-rFR");
        Loader.update(RuntimeEnvironment.getApplication());
        assertEquals("Login successful", Loader.getMessage().getVrclientLoginsuccess());
        assertEquals("Minute", Loader.getMessage().getTimeMinute());
    }
}
