package com.lorradex.numberpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaTest {

    @Before
    public void setUp() throws Exception {
        Phone.prepare();
    }

    @Test
    public void startUpgradesTheSchema() throws Exception {
        Robolectric.buildActivity(pa.class).setup().get();
        Cursor c = Phone.db().rawQuery2("select numerodos,numerotres from numeros_ganadores");
        assertEquals(2, c.getColumnCount());
        c.close();
        assertTrue(true);
    }
}
