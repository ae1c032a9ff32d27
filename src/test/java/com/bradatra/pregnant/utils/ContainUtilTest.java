/*
 * Checks that ContainUtil.containError returns true and shows a toast only when the reply has a
 * non-empty error text. A status with no error, an empty error and a null reply all return false
 * and show no toast.
 */
package com.bradatra.pregnant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradatra.pregnant.AppCase;

import in.srain.cube.request.JsonData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ContainUtilTest extends AppCase {

    @Test
    public void containErrorToastsOnlyAnErrorText() {
        assertFalse(ContainUtil.containError(app(), JsonData.create("{\"status\":40001}")));
        assertFalse(ContainUtil.containError(app(), JsonData.create("{\"status\":1,\"error\":\"\"}")));
        assertFalse(ContainUtil.containError(app(), null));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ContainUtil.containError(app(), JsonData.create("{\"status\":10006,\"error\":\"手机号或密码错误\"}")));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
