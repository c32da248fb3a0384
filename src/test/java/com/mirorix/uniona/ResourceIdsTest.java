/*
 * Checks every field of each nested R class except styleable. Each int must equal the id that
 * getIdentifier finds for that field's name and type. Mismatches are collected so that one failure
 * lists them all.
 */
package com.mirorix.uniona;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R.java is the app's R: each of its ids must name its own resource in the package aapt built. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyFieldOfRNamesItsOwnResource() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<>();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable holds int arrays and attribute indices rather than resource ids.
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field f : type.getDeclaredFields()) {
                int id = f.getInt(null);
                // getIdentifier returns 0 for an unknown name, so a resource missing from the
                // package also counts as wrong.
                int found = res.getIdentifier(f.getName(), type.getSimpleName(), "com.mirorix.uniona");
                if (found != id) wrong.add(type.getSimpleName() + "/" + f.getName());
            }
        }
        assertEquals(new ArrayList<String>(), wrong);
    }
}
