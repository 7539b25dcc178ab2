package com.lordera.austr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/**
 * The app's jobs, each run from the launcher through the screens the app itself starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startUnpacksTheZipAndListsTheContinents() {
        Activity main = RunApp.launch();
        assertTrue(main instanceof MainList);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        String[] unpacked = new File(constants.getFilePath(main)).list();
        Arrays.sort(unpacked);
        assertEquals(Arrays.asList("au.png#Oceania#Australia", "de.png#Europe#Germany", "es.png#Europe#Spain",
                "fr.png#Europe#France", "gr.png#Europe#Greece", "it.png#Europe#Italy",
                "nz.png#Oceania#New Zealand", "pl.png#Europe#Poland"), Arrays.asList(unpacked));
        ListView list = main.findViewById(R.id.main_list_);
        assertEquals(2, list.getCount());
        assertEquals("Oceania", list.getItemAtPosition(0));
        assertEquals("Europe", list.getItemAtPosition(1));
    }
}
