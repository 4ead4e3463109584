/*
 * Collects a listing of up to five gallery images plus title, description, price, currency and
 * category, and posts it. Slots fill in order: each image button after the first opens the picker
 * only once the slot before it holds a Uri, and onActivityResult stores the returned Uri and shows
 * it on that button. The submit button checks the form and calls Post. Post uploads the images to
 * Firebase Storage one at a time, then writes one record to the Dashboard child whose key was
 * reserved in onCreate. The activity finishes once that write completes, whether or not it
 * succeeded.
 */
package com.pelnetro.hartpick;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.HashMap;

public class SellActivity extends AppCompatActivity {

    // initilalize
    private static final int GALLERY_PICK_1 = 1;
    /**
     * Request codes for startActivityForResult, one per image slot; onActivityResult matches on
     * them to know which Uri field and which button a picked image belongs to.
     */
    private static final int GALLERY_PICK_2 = 2;
    private static final int GALLERY_PICK_3 = 3;
    private static final int GALLERY_PICK_4 = 4;
    private static final int GALLERY_PICK_5 = 5;
    /**
     * Root of Firebase Storage; Post builds each file path under it.
     */
    private StorageReference mStorage;
    /**
     * The Dashboard child reserved by push() in onCreate; the finished listing is written here
     * with setValue.
     */
    private DatabaseReference mRef;
    private ProgressDialog mUploading;
    private ImageButton mImageOne;
    private ImageButton mImageTwo;
    private ImageButton mImageThree;
    private ImageButton mImageFour;
    private Spinner mCurrency;
    private Spinner mCategory;
    private ImageButton mImageFive;
    private Button mSubmit;
    /**
     * Uris picked for slots one to five, null while a slot is empty. A slot can only be opened
     * once the slot before it holds a Uri, so Post can stop the upload chain at the first null
     * slot.
     */
    private Uri image1;
    private Uri image2;
    private Uri image3;
    private Uri image4;
    private Uri image5;
    /**
     * Download URLs from each finished upload, kept in fields so the innermost callback of the
     * chain can still read every one when it builds the images map.
     */
    private Uri download1;
    private Uri download2;
    private Uri download3;
    private Uri download4;
    private Uri download5;
    private EditText mTitle;
    private EditText mDescription;
    private EditText mPrice;
    /**
     * Form values copied at the start of Post; the upload callbacks read these fields later, so
     * text edited while uploads run does not reach the record.
     */
    private String title, price, currency, description, category, City;
    private ArrayAdapter<CharSequence> mCategoryAdapter, mCurrencyAdapter;
    private TextView mCity;
    private Toolbar mToolbar;


    // create activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell);


        // initialize
        mUploading = new ProgressDialog(this);
        mUploading.setTitle("Posting Ad");
        mUploading.setMessage("please wait...");
        // Keeps a tap outside the dialog from hiding the progress indicator while uploads are
        // running.
        mUploading.setCanceledOnTouchOutside(false);

        mToolbar = (Toolbar)findViewById(R.id.SellToolbar);

        mCity = (TextView)findViewById(R.id.city_Sell);
        // City comes from the "city" extra of the launching Intent; besides being shown, it is the
        // top storage folder for the images and the record's city field.
        City = getIntent().getStringExtra("city");
        mCity.setText(City);

        // create storage reference

        mStorage = FirebaseStorage.getInstance().getReference();
        // push() makes a new unique child key under Dashboard without writing anything. Post reads
        // that key as post_id and writes the whole record there, so each opening of this screen
        // targets one fresh record.
        mRef = FirebaseDatabase.getInstance().getReference().child("Dashboard").push();

        // find views
        mCurrency = (Spinner) findViewById(R.id.currency);
        mCategory = (Spinner) findViewById(R.id.category);
        mTitle = (EditText)findViewById(R.id.Title);
        mDescription = (EditText)findViewById(R.id.Description);
        mPrice = (EditText)findViewById(R.id.price);

        // Spinner entries come from the category and currency string arrays; simple_spinner_item
        // draws the closed spinner and simple_spinner_dropdown_item draws each row of the open
        // list.
        mCategoryAdapter = ArrayAdapter.createFromResource(this,R.array.category,android.R.layout.simple_spinner_item);
        mCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCurrencyAdapter = ArrayAdapter.createFromResource(this,R.array.currency,android.R.layout.simple_spinner_item);
        mCurrencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mCurrency.setAdapter(mCurrencyAdapter);
        mCategory.setAdapter(mCategoryAdapter);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sell!");
        // The back-arrow drawable is tinted white with SRC_ATOP, which keeps its shape but
        // replaces its colour, and is then set as the up indicator.
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_keyboard_backspace_white_24dp);
        upArrow.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


        //image1 action
        mImageOne = (ImageButton) findViewById(R.id.image1);

        mImageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, GALLERY_PICK_1);
            }
        });

        //image2 action
        mImageTwo = (ImageButton) findViewById(R.id.image2);

        mImageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot two opens only after slot one has an image, otherwise the tap does nothing;
                // slots three to five apply the same test to the slot before them.
                if(image1 != null) {
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent, GALLERY_PICK_2);
                }
            }
        });

        //image3 action
        mImageThree = (ImageButton) findViewById(R.id.image3);

        mImageThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(image2 != null) {
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent, GALLERY_PICK_3);
                }
            }
        });

        //image4 action
        mImageFour = (ImageButton) findViewById(R.id.image4);

        mImageFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(image3 != null) {
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent, GALLERY_PICK_4);
                }
            }
        });

        //image5 action
        mImageFive = (ImageButton) findViewById(R.id.image5);

        mImageFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(image4 != null) {
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent, GALLERY_PICK_5);
                }
            }
        });

        //submit action
        mSubmit = (Button)findViewById(R.id.SubmitAd);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first one that fails, which shows a
                // Snackbar; Post runs only when every check passes.
                if (image1==null) {
                    Snackbar.make(v, "Select IMAGES", Snackbar.LENGTH_LONG).show();
                } else if (mTitle.getText().toString().isEmpty()) {
                    Snackbar.make(v, "Add Title", Snackbar.LENGTH_SHORT).show();
                }
                else if (mDescription.getText().toString().isEmpty()) {
                    Snackbar.make(v, "Add Description", Snackbar.LENGTH_SHORT).show();
                }else if (mPrice.getText().toString().isEmpty()) {
                    Snackbar.make(v, "Set Price", Snackbar.LENGTH_SHORT).show();
                }else if (mPrice.getText().toString().startsWith("0")) {
                    Snackbar.make(v, "Set Valid Price", Snackbar.LENGTH_LONG).show();
                }else if (mCategory.getSelectedItem().toString().equals("Not set")) {
                    Snackbar.make(v, "Select CATEGORY", Snackbar.LENGTH_LONG).show();
                }else {
                    Post();
                }
            }
        });
    }

    /**
     * Uploads the chosen images one after another: each upload starts inside the previous one's
     * success callback. The chain ends at the last filled slot, which builds the record and writes
     * it. If an upload fails, the chain stops there, nothing is written to the database, and the
     * dialog closes with an error.
     */
    private void Post() {

        // From here the dialog stays up until an upload fails or the activity is destroyed, which
        // the success paths cause through finish().
        mUploading.show();

        //get values from editText & spinners
        title = mTitle.getText().toString();
        price = mPrice.getText().toString();
        // getSelectedItem gives each spinner's current entry; currency and price are later joined
        // with a space, e.g. "USD" and "150" give the stored price "USD 150".
        currency = mCurrency.getSelectedItem().toString();
        description = mDescription.getText().toString();
        category = mCategory.getSelectedItem().toString();

        // get uid of user
        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        //get key of post
        final String key = mRef.getRef().getKey();

        // One failure listener is shared by every upload in the chain. Any failed putFile closes
        // the dialog and shows a Toast, and the activity stays open with the form values
        // unchanged.
        final OnFailureListener uploadFailed = new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mUploading.dismiss();
                Toast.makeText(SellActivity.this, "Error Posting", Toast.LENGTH_SHORT).show();
            }
        };

        //Image 1
        StorageReference filepath1 = mStorage.child(City).child(userId).child(title).child(image1.getLastPathSegment());
            // Images are stored under city / uid / title, each named by the last path segment of
            // its picked Uri.
            filepath1.putFile(image1).addOnFailureListener(uploadFailed).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // getDownloadUrl on the finished snapshot gives the URL of the stored file.
                download1 = taskSnapshot.getDownloadUrl();
                // A null second slot means only one image was picked, so the else branch writes
                // the record at once; otherwise the next upload starts here, and the same test
                // repeats for slots three to five.
                if(image2 != null) {

                //image2

                    StorageReference filepath2 = mStorage.child(City).child(userId).child(title).child(image2.getLastPathSegment());
                    filepath2.putFile(image2).addOnFailureListener(uploadFailed).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            download2 = taskSnapshot.getDownloadUrl();
                            if(image3 != null) {

                            //image3

                                StorageReference filepath3 = mStorage.child(City).child(userId).child(title).child(image3.getLastPathSegment());
                                filepath3.putFile(image3).addOnFailureListener(uploadFailed).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                        download3 = taskSnapshot.getDownloadUrl();
                                        if(image4 != null) {

                                        //image 4

                                            StorageReference filepath4 = mStorage.child(City).child(userId).child(title).child(image4.getLastPathSegment());
                                            filepath4.putFile(image4).addOnFailureListener(uploadFailed).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                @Override
                                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                    download4 = taskSnapshot.getDownloadUrl();
                                                    if(image5 != null) {

                                                    //image5

                                                        StorageReference filepath5 = mStorage.child(City).child(userId).child(title).child(image5.getLastPathSegment());
                                                        filepath5.putFile(image5).addOnFailureListener(uploadFailed).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                            @Override
                                                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                                download5 = taskSnapshot.getDownloadUrl();


                                                                // With all five slots filled, the images map gets
                                                                // keys image1 to image5. Each shorter branch writes
                                                                // only as many keys as images were uploaded, e.g.
                                                                // three images give image1 to image3.
                                                                final HashMap imageMap = new HashMap();

                                                                // set images in map
                                                                imageMap.put("image1", download1.toString());
                                                                imageMap.put("image2", download2.toString());
                                                                imageMap.put("image3", download3.toString());
                                                                imageMap.put("image4", download4.toString());
                                                                imageMap.put("image5", download5.toString());

                                                                //and images to main map
                                                                final HashMap map = new HashMap();
                                                                // images is stored as a nested object inside the
                                                                // record, while default_image repeats the first
                                                                // image's URL at the top level.
                                                                map.put("images", imageMap);

                                                                //map all values
                                                                map.put("title",title);
                                                                // The stored price is one string such as "USD 150",
                                                                // not a number.
                                                                map.put("price",currency + " " +price);
                                                                map.put("description",description);
                                                                map.put("category",category);
                                                                map.put("uid",userId);
                                                                map.put("default_image",download1.toString());
                                                                // ServerValue.TIMESTAMP is a placeholder that the
                                                                // database replaces with its own time when it
                                                                // applies the write, so time does not depend on the
                                                                // phone's clock.
                                                                map.put("time",ServerValue.TIMESTAMP);
                                                                // post_id is the key push() made in onCreate, so
                                                                // each record also holds its own key.
                                                                map.put("post_id",key);
                                                                map.put("city", City);

                                                                //push map to database
                                                                mRef.setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if (task.isSuccessful()) {
                                                                            finish();
                                                                            Toast.makeText(SellActivity.this, "Successfuly Submitted For Review", Toast.LENGTH_SHORT).show();
                                                                        } else {
                                                                            Toast.makeText(SellActivity.this, "Error Posting", Toast.LENGTH_SHORT).show();
                                                                            finish();
                                                                        }
                                                                    }
                                                                });

                                                            }
                                                        });

                                                    }else{

                                                        //images without 5

                                                        final HashMap map = new HashMap();

                                                        // set images in map
                                                        final HashMap imageMap = new HashMap();
                                                        // Four images: the same record as the five-image
                                                        // case without image5, written to the same reserved
                                                        // key with the same completion handling.
                                                        imageMap.put("image1", download1.toString());
                                                        imageMap.put("image2", download2.toString());
                                                        imageMap.put("image3", download3.toString());
                                                        imageMap.put("image4", download4.toString());

                                                        //and images to main map
                                                        map.put("images", imageMap);

                                                        //map all values
                                                        map.put("title",title);
                                                        map.put("price",currency + " " +price);
                                                        map.put("category",category);
                                                        map.put("description",description);
                                                        map.put("uid",userId);
                                                        map.put("default_image",download1.toString());
                                                        map.put("time",ServerValue.TIMESTAMP);
                                                        map.put("post_id",key);
                                                        map.put("city", City);

                                                        //push map to database
                                                        mRef.setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {

                                                                if (task.isSuccessful()) {
                                                                    finish();
                                                                    Toast.makeText(SellActivity.this, "Successfuly Submitted For Review", Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    finish();
                                                                    Toast.makeText(SellActivity.this, "Error Posting", Toast.LENGTH_SHORT).show();
                                                                }

                                                            }
                                                        });

                                                    }
                                                }
                                            });

                                        }else {
                                            //images without 4 5

                                            final HashMap map = new HashMap();

                                            // set images in map
                                            final HashMap imageMap = new HashMap();
                                            // Three images: image1 to image3 only; the other
                                            // fields match the longer branches.
                                            imageMap.put("image1", download1.toString());
                                            imageMap.put("image2", download2.toString());
                                            imageMap.put("image3", download3.toString());

                                            //and images to main map
                                            map.put("images", imageMap);

                                            //map all values
                                            map.put("title",title);
                                            map.put("price",currency + " " +price);
                                            map.put("description",description);
                                            map.put("uid",userId);
                                            map.put("default_image",download1.toString());
                                            map.put("category",category);
                                            map.put("time",ServerValue.TIMESTAMP);
                                            map.put("post_id",key);
                                            map.put("city", City);

                                            //push map to database
                                            mRef.setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        finish();
                                                        Toast.makeText(SellActivity.this, "Successfuly Submitted For Review", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Toast.makeText(SellActivity.this, "Error Posting", Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    }
                                                }
                                            });

                                        }

                                    }
                                });

                            }else {
                                //images without 3 4 5

                                final HashMap imageMap = new HashMap();

                                // Two images: image1 and image2 only; the rest of the record and
                                // the completion handling are unchanged.
                                imageMap.put("image1", download1.toString());
                                imageMap.put("image2", download2.toString());

                                final HashMap map = new HashMap();

                                map.put("images", imageMap);

                                map.put("title",title);
                                map.put("description",description);
                                map.put("price",currency + " " +price);
                                map.put("category",category);
                                map.put("uid",userId);
                                map.put("default_image",download1.toString());
                                map.put("time",ServerValue.TIMESTAMP);
                                map.put("post_id",key);
                                map.put("city", City);

                                mRef.setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            finish();
                                            Toast.makeText(SellActivity.this, "Successfuly Submitted For Review", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(SellActivity.this, "Error Posting", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    });

                }else {

                    //images without 2 3 4 5

                    final HashMap imageMap = new HashMap();
                    // Only the first slot was filled, so the images map holds one entry and
                    // default_image holds the same URL.
                    imageMap.put("image1", download1.toString());

                    final HashMap map = new HashMap();

                    map.put("title",title);
                    map.put("images", imageMap);
                    map.put("price",currency + " " +price);
                    map.put("description",description);
                    map.put("category",category);
                    map.put("uid",userId);
                    map.put("default_image",download1.toString());
                    map.put("time",ServerValue.TIMESTAMP);
                    map.put("post_id",key);
                    map.put("city", City);

                    mRef.setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                finish();
                                Toast.makeText(SellActivity.this, "Successfuly Submitted For Review", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(SellActivity.this, "Error Posting", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });

                }
            }
        });

    }
    /** The progress dialog closes with the screen, whichever way the post ended. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUploading.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each block runs only for its own request code and only when the picker returned
        // RESULT_OK, so a cancelled pick leaves that slot's earlier Uri and picture as they were.
        if(requestCode == GALLERY_PICK_1 && resultCode == RESULT_OK){

            // Picking a filled slot again replaces its Uri; the later slots keep theirs.
            image1 = data.getData();

            // Glide loads the picked Uri as a bitmap into the button that was tapped, so the
            // button itself shows what will be uploaded.
            Glide.with(this)
                    .asBitmap()
                    .load(image1)
                    .into(mImageOne);
        }

        if(requestCode == GALLERY_PICK_2 && resultCode == RESULT_OK){

            image2 = data.getData();

            Glide.with(this)
                    .asBitmap()
                    .load(image2)
                    .into(mImageTwo);

        }
        if(requestCode == GALLERY_PICK_3 && resultCode == RESULT_OK){

            image3 = data.getData();

            Glide.with(this)
                    .asBitmap()
                    .load(image3)
                    .into(mImageThree);

        }
        if(requestCode == GALLERY_PICK_4 && resultCode == RESULT_OK){

            image4 = data.getData();

            Glide.with(this)
                    .asBitmap()
                    .load(image4)
                    .into(mImageFour);

        }
        if(requestCode == GALLERY_PICK_5 && resultCode == RESULT_OK){

            image5 = data.getData();

            Glide.with(this)
                    .asBitmap()
                    .load(image5)
                    .into(mImageFive);

        }
    }
}
