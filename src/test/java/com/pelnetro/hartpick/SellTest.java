/*
 * Drives the sell screen under Robolectric, from a signed-up user through the photo picker and the
 * form to the stored ad. The pick helper hands a real cache file back as the picker's result. The
 * submit helper presses submit, lets pending work run and reads any snackbar text. Both helpers
 * read mActivity, so each test builds the activity before calling them. The failure test deletes a
 * picked file before submitting, so posting breaks while reading that photo.
 */
package com.pelnetro.hartpick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * Selling: photo slots fill in order, the form is checked in order, and the photos go to
 * storage with their addresses in the Dashboard record.
 */
@RunWith(RobolectricTestRunner.class)
public class SellTest {

    private Activity mActivity;

    /**
     * Walks the view tree depth-first and keeps the text of the last view with the snackbar text
     * id it meets, so a later match in child order wins; gives null when there is none.
     */
    private static String snackbar(View view) {
        String text = null;
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            text = ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inner = snackbar(((ViewGroup) view).getChildAt(i));
                text = inner == null ? text : inner;
            }
        }
        return text;
    }

    private String submit() {
        mActivity.findViewById(R.id.SubmitAd).performClick();
        Fixtures.idle();
        return snackbar(mActivity.getWindow().getDecorView());
    }

    private Uri pick(int slot, String name) throws Exception {
        mActivity.findViewById(slot).performClick();
        // Clicking a slot that may take a photo must start a content picker for a result; if
        // nothing was started, request is null and the next line throws, so pick suits only slots
        // expected to open the picker.
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        File photo = new File(Fixtures.app().getCacheDir(), name);
        // The file's bytes are its own name, which lets the test later match each uploaded file to
        // the photo it came from.
        Files.write(photo.toPath(), name.getBytes());
        Uri uri = Uri.fromFile(photo);
        shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    @Test
    public void slotsFillInOrderAndTheFormIsCheckedInOrderBeforeTheAdIsPosted() throws Exception {
        String uid = Fixtures.signUp("ann@example.com", "Ann");
        mActivity = Robolectric.buildActivity(SellActivity.class, new Intent().putExtra("city", "Lagos")).setup().get();
        assertEquals("Lagos", ((TextView) mActivity.findViewById(R.id.city_Sell)).getText().toString());

        // With no photo picked, the first check fails on the images, before any text field is
        // looked at.
        assertEquals("Select IMAGES", submit());
        mActivity.findViewById(R.id.image2).performClick();
        // Slot 2 opens no picker while slot 1 is empty, and slot 3 likewise waits for slot 2, so
        // slots fill only in order.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        pick(R.id.image1, "front.png");
        mActivity.findViewById(R.id.image3).performClick();
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
        pick(R.id.image2, "back.png");

        assertEquals("Add Title", submit());
        ((EditText) mActivity.findViewById(R.id.Title)).setText("Bike");
        assertEquals("Add Description", submit());
        ((EditText) mActivity.findViewById(R.id.Description)).setText("Red bike");
        assertEquals("Set Price", submit());
        ((EditText) mActivity.findViewById(R.id.price)).setText("0250");
        // A price with a leading zero, 0250, is refused although it reads as 250; the plain 250
        // passes.
        assertEquals("Set Valid Price", submit());
        ((EditText) mActivity.findViewById(R.id.price)).setText("250");
        assertEquals("Select CATEGORY", submit());
        ((Spinner) mActivity.findViewById(R.id.category)).setSelection(1);
        // Taken before submitting, so the stored time can be checked as no earlier than the
        // submit.
        long before = System.currentTimeMillis();
        submit();
        // Posting finishes asynchronously; the assertion after the wait checks that the activity
        // did finish.
        Fixtures.waitFor(() -> mActivity.isFinishing());
        assertTrue(mActivity.isFinishing());
        assertEquals("Successfuly Submitted For Review", ShadowToast.getTextOfLatestToast());

        Map<?, ?> dashboard = (Map<?, ?>) Fixtures.read(Fixtures.db().child("Dashboard"));
        assertEquals(1, dashboard.size());
        // The record's generated key is also stored inside it as post_id.
        String key = (String) dashboard.keySet().iterator().next();
        Map<?, ?> ad = (Map<?, ?>) dashboard.get(key);
        assertEquals("Bike", ad.get("title"));
        // The price is stored with a currency prefix: 250 becomes USD 250.
        assertEquals("USD 250", ad.get("price"));
        assertEquals("Red bike", ad.get("description"));
        assertEquals("Cars", ad.get("category"));
        assertEquals(uid, ad.get("uid"));
        assertEquals(key, ad.get("post_id"));
        assertEquals("Lagos", ad.get("city"));
        assertTrue((Long) ad.get("time") >= before);
        Map<?, ?> images = (Map<?, ?>) ad.get("images");
        // Only the two picked slots appear, and the first photo also serves as the default image.
        assertEquals(2, images.size());
        assertEquals(images.get("image1"), ad.get("default_image"));
        File first = new File(Uri.parse((String) images.get("image1")).getPath());
        File second = new File(Uri.parse((String) images.get("image2")).getPath());
        // The stored path shows the upload layout of city, uid, title, then file name, here
        // Lagos/uid/Bike/front.png.
        assertTrue(first.getPath().endsWith("Lagos/" + uid + "/Bike/front.png"));
        assertArrayEquals("front.png".getBytes(), Files.readAllBytes(first.toPath()));
        assertArrayEquals("back.png".getBytes(), Files.readAllBytes(second.toPath()));
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheDialogWithAnErrorAndPostsNothing() throws Exception {
        Fixtures.signUp("ann@example.com", "Ann");
        mActivity = Robolectric.buildActivity(SellActivity.class, new Intent().putExtra("city", "Lagos")).setup().get();
        // Picks a real file, then deletes it so the post fails when the photo is read; the
        // assertion also confirms the file existed.
        assertTrue(new File(pick(R.id.image1, "gone.png").getPath()).delete());
        ((EditText) mActivity.findViewById(R.id.Title)).setText("Bike");
        ((EditText) mActivity.findViewById(R.id.Description)).setText("Red bike");
        ((EditText) mActivity.findViewById(R.id.price)).setText("250");
        ((Spinner) mActivity.findViewById(R.id.category)).setSelection(1);
        submit();
        Fixtures.waitFor(() -> "Error Posting".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Error Posting", ShadowToast.getTextOfLatestToast());
        // On failure the progress dialog is dismissed, the sell screen stays open and no Dashboard
        // record is left.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
        assertFalse(mActivity.isFinishing());
        assertNull(Fixtures.read(Fixtures.db().child("Dashboard")));
    }
}
