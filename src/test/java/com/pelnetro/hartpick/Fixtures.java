package com.pelnetro.hartpick;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the database root, a signed-in account, posts and users as the app writes
 * them, the saved city, and running the main looper until something has happened.
 */
final class Fixtures {

    static final String PASSWORD = "secret12";

    private Fixtures() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (uploads and image loads use other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Registers an account, leaves it signed in and writes its Users record; returns its uid. */
    static String signUp(String email, String name) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("email", email);
        user.put("profile", "none");
        user.put("score", "1,000");
        db().child("Users").child(uid).setValue(user);
        idle();
        return uid;
    }

    /** The value stored at the reference now (a String, Long, Boolean or Map), or null. */
    static Object read(DatabaseReference ref) {
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    static void saveCity(String city) {
        app().getSharedPreferences("CurrentCity", Context.MODE_PRIVATE).edit().putString("city", city).commit();
    }

    /** Writes a post under its city as an approved ad looks; returns its key. */
    static String post(String city, String uid, String title, String category, long time) {
        DatabaseReference ref = db().child(city).push();
        Map<String, Object> images = new HashMap<>();
        images.put("image1", "file:///none/" + title + "1.png");
        images.put("image2", "file:///none/" + title + "2.png");
        Map<String, Object> post = new HashMap<>();
        post.put("title", title);
        post.put("price", "USD 10");
        post.put("category", category);
        post.put("description", title + " for sale");
        post.put("uid", uid);
        post.put("default_image", "file:///none/" + title + "1.png");
        post.put("images", images);
        post.put("time", time);
        post.put("post_id", ref.getKey());
        post.put("city", city);
        ref.setValue(post);
        idle();
        return ref.getKey();
    }
}
