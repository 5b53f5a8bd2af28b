/*
 * Exercises the local DAOs on the Robolectric database: choosing the current device, storing
 * guardians once per phone, and counting unread alarms per sender and kind. Every test reaches the
 * database through the DAO singletons and DbHelper.db(). Closing it after each test means the next
 * call opens the database file again.
 */
package com.quamevia.alding2.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.quamevia.alding2.dao.Guardian;
import com.quamevia.alding2.dao.MsgBean;
import com.quamevia.alding2.dao.PupilInfo;
import com.quamevia.alding2.entity.GuardianEntity;
import com.quamevia.commons.util.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

// The local data rules: the current device, guardians by phone, the unread alarms.
@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {

    @After
    public void closeDatabase() {
        DbHelper.db().close();
    }

    private static PupilInfo pupil(String phone, String nick) {
        // Only the phone and nickname vary between calls; every other constructor argument is
        // fixed.
        return new PupilInfo(phone, nick, "", "", true, true, "pw", false, 1, 2, "", "", "", 0);
    }

    @Test
    public void onlyTheLastChosenDeviceIsCurrentAndItSurvivesARestart() {
        PupilInfoDaoImpl dao = PupilInfoDaoImpl.getInstance();
        // Before any device is added, there is no current one.
        assertNull(dao.getCurrPupil());
        dao.addPupil(pupil("13800000001", "Grandpa"));
        dao.addPupil(pupil("13800000002", "Grandma"));
        dao.setCurrPupil(dao.findPupilByPhoneNum("13800000002"));

        DbHelper.db().close(); // the app stops; the next call opens the database file again
        PupilInfo current = dao.getCurrPupil();
        assertEquals("13800000002", current.getPhone());
        assertEquals("Grandma", current.getNickName());
        // Choosing the 2 row cleared the flag on the 1 row, so at most one device is current.
        assertFalse(dao.findPupilByPhoneNum("13800000001").getIsCurrent());
    }

    @Test
    public void guardiansAreKeptOncePerPhoneWithTheNewestValues() {
        GuardianDaoImpl dao = GuardianDaoImpl.getInstance();
        // With no guardians stored, the result is the empty string, not null.
        assertEquals("", dao.findDefaultToPhone());
        dao.saveOrUpdate(guardians("[{phone:'139',nickName:'Mum',isMain:0},{phone:'137',nickName:'Dad',isMain:1}]"));
        // The default goes to the guardian with isMain 1, phone 137, even though 139 comes first
        // in the list.
        assertEquals("137", dao.findDefaultToPhone());
        // Phone 137 again updates the existing row instead of inserting, so the table keeps two
        // rows, and nickname, headUrl and isMain take the new values.
        dao.saveOrUpdate(guardians("[{phone:'137',nickName:'Father',isMain:0,headUrl:'h.png'}]"));

        assertEquals(2, DatabaseUtils.queryNumEntries(DbHelper.db(), "guardian"));
        Guardian dad = dao.findGuardianByPhoneNum("137");
        assertEquals("Father", dad.getNickName());
        assertEquals("h.png", dad.getHeadUrl());
        assertFalse(dad.getIsMain());
        // Once neither guardian has isMain set, the default moves from 137 to 139.
        assertEquals("139", dao.findDefaultToPhone());
    }

    private static List<GuardianEntity> guardians(String json) {
        // The test JSON uses single quotes and unquoted keys, which JsonParser accepts here.
        return Arrays.asList(JsonParser.fromJson(json, GuardianEntity[].class));
    }

    @Test
    public void unreadAlarmsCountPerDeviceUntilTheirKindIsRead() {
        AlarmMsgDaoImpl dao = AlarmMsgDaoImpl.getInstance();
        dao.addAlarm("A", 7, "sos 1");
        dao.addAlarm("A", 9, "low battery");
        dao.addAlarm("A", 7, "sos 2");
        dao.addAlarm("B", 7, "sos");
        // Unread counts are kept per sender. A has three (two of kind 7, one of kind 9), B's alarm
        // is not counted, and a null sender matches nothing.
        assertEquals(3, dao.findUnReadMsgBySender("A").size());
        assertTrue(dao.findUnReadMsgBySender(null).isEmpty());

        // Marks alarms read by sender and kind together. Both kind 7 alarms of A are cleared,
        // while A's kind 9 and B's kind 7 stay unread.
        dao.markRead("A", 7);
        List<MsgBean> unread = dao.findUnReadMsgBySender("A");
        assertEquals(1, unread.size());
        assertEquals("low battery", unread.get(0).getText());
        assertEquals(1, dao.findUnReadMsgBySender("B").size());
    }
}
