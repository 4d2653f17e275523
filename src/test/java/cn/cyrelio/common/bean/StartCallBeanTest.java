/*
 * Round-trips a filled StartCallBean through a Parcel, the way Host.broadcast passes the incoming
 * call's bean, and checks that each getter returns what its setter was given.
 */
package cn.cyrelio.common.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartCallBeanTest {

    @Test
    public void everyFieldSurvivesTheParcelThatTheIncomingCallBroadcastCarries() {
        // The three int fields and the four strings all get different values, so if two of them
        // were written and read back in swapped order, an assertion would fail.
        StartCallBean bean = new StartCallBean();
        bean.setAutodialNumber("9");
        bean.setOutgoingNumber("02150001234");
        bean.setNeedDialingProgress(true);
        bean.setIsflashredial(false);
        bean.setFromQYTXL(true);
        bean.setIncomingNumber("01012345678");
        bean.setVideoType(2);
        bean.setIncoming_type(3);
        bean.setDial_name("front desk");
        bean.setCallDialType(4);
        bean.setNeedAutoAnswer(true);

        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed because writing leaves the position at the end, and
        // createFromParcel would otherwise read from there.
        parcel.setDataPosition(0);
        StartCallBean copy = StartCallBean.CREATOR.createFromParcel(parcel);

        assertEquals("9", copy.getAutodialNumber());
        assertEquals("02150001234", copy.getOutgoingNumber());
        assertEquals(true, copy.isNeedDialingProgress());
        assertEquals(false, copy.isIsflashredial());
        assertEquals(true, copy.isFromQYTXL());
        assertEquals("01012345678", copy.getIncomingNumber());
        assertEquals(2, copy.getVideoType());
        assertEquals(3, copy.getIncoming_type());
        assertEquals("front desk", copy.getDial_name());
        assertEquals(4, copy.getCallDialType());
        assertEquals(true, copy.isNeedAutoAnswer());
    }
}
