/*
 * Collects a new account's profile (photo, full name, city, birthday and gender), sends it to the
 * server, and then opens the home screen. onCreate reads the id, email and token extras, which
 * later feed the photo upload, the profile request and the session. It also starts a loader whose
 * city list fills the city field's suggestions. A photo goes through PicturePickerFragment, the
 * camera or gallery result in onActivityResult, and ImageUploadTask, which shares the scaled
 * bitmap field with that callback. The date picker writes its choice into the three birthday
 * buttons, and CreateProfileRequestTask later turns their text into a day-month-year string.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.model.response.Cities;
import air.co.id.netmediatama.NetMediatama.model.response.City;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.activity.main.HomeActivity;
import air.co.id.netmediatama.NetMediatama.view.dialog.BaseDatePickerFragment;
import air.co.id.netmediatama.NetMediatama.view.dialog.BaseDefaultPickerFragment;
import air.co.id.netmediatama.NetMediatama.view.dialog.BaseProgressDialog;
import air.co.id.netmediatama.NetMediatama.view.transformer.StackBlurTransformation;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements the click, radio-change and loader callbacks itself, so one onClick switch serves the
 * action bar back button, the profile image and the done button.
 */
public class CreateProfileActivity extends BaseActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<Object> {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the picker
     * also copies the chosen one into REQUEST.
     */
    private final static int REQUEST_CAMERA = 0, REQUEST_GALLERY = 1;

    private ImageView imageBackground, imageProfile;
    private Button buttonDay, buttonMonth, buttonYear, buttonDone;
    private EditText inputFullname;
    private AutoCompleteTextView inputCity;
    private RadioGroup radioGender;
    private RadioButton radioMale, radioFemale;

    /**
     * Account values from the launching intent. id is sent with both the profile and the photo
     * requests, and all three go to the session on success and back to the previous screen on back
     * navigation.
     */
    private String id, email, token;
    /**
     * Latest picked photo, scaled to 150 by 120. onActivityResult sets it before ImageUploadTask
     * starts, and that task's background step compresses it for the upload.
     */
    private Bitmap bitmap;
    private int REQUEST;
    /**
     * Labels for the picture picker; their positions 0 and 1 are the values
     * PicturePickerFragment.onSelected switches on.
     */
    private static String[] pictureMethod = {"Capture Photo", "Pick Gallery"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_profile);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(new ActionBarView(this));

        imageBackground = (ImageView) findViewById(R.id.image_background);
        imageProfile = (ImageView) findViewById(R.id.image_profile);

        inputFullname = (EditText) findViewById(R.id.input_fullname);
        inputCity = (AutoCompleteTextView) findViewById(R.id.input_city);

        buttonDay = (Button) findViewById(R.id.button_day);
        buttonMonth = (Button) findViewById(R.id.button_month);
        buttonYear = (Button) findViewById(R.id.button_year);

        radioGender = (RadioGroup) findViewById(R.id.radio_gender);
        radioMale = (RadioButton) findViewById(R.id.radio_male);
        radioFemale = (RadioButton) findViewById(R.id.radio_female);

        buttonDone = (Button) findViewById(R.id.button_done);

        // Placeholder labels. CreateProfileRequestTask compares the button text against exactly
        // these words to detect an unset part of the birthday.
        setSelectorBirthday("Day", "Month", "Year");

        ((ActionBarView) getSupportActionBar().getCustomView()).getButtonBack().setOnClickListener(this);

        // All three buttons open the same full date picker, so choosing from any one of them sets
        // day, month and year together.
        buttonDay.setOnClickListener(new SpinnerListener());
        buttonMonth.setOnClickListener(new SpinnerListener());
        buttonYear.setOnClickListener(new SpinnerListener());
        imageProfile.setOnClickListener(this);
        radioGender.setOnCheckedChangeListener(this);
        buttonDone.setOnClickListener(this);

        // Loader 0 fetches the city list, and the result arrives in onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);

        // getExtras() must be non-null here, so callers have to launch this screen with extras.
        id = getIntent().getExtras().getString("id");
        email = getIntent().getExtras().getString("email");
        token = getIntent().getExtras().getString("token");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_done:
                new CreateProfileRequestTask().execute();
            break;
            case R.id.image_profile:
                DialogFragment newFragment = new PicturePickerFragment();
                newFragment.show(getSupportFragmentManager(), "picturePicker");
                break;
            case R.id.button_back:
                // Extras are read before finish so they can be forwarded; onKeyDown repeats this
                // same routine for the hardware back key.
                Bundle bundle = getIntent().getExtras();
                finish();

                Intent intent;
                // Back returns to page 3 of sign-up with its fields refilled only when all four
                // sign-up extras came in; otherwise it goes to code confirmation. Both targets
                // receive id, email and token.
                if (bundle!=null && bundle.containsKey("input_username") && bundle.containsKey("input_password") &&
                    bundle.containsKey("input_country_code") && bundle.containsKey("input_phone")) {
                    intent = new Intent(this, SignUpActivity.class);
                    intent.putExtra("page", 3);
                    intent.putExtra("input_username", bundle.getString("input_username"));
                    intent.putExtra("input_password", bundle.getString("input_password"));
                    intent.putExtra("input_country_code",bundle.getString("input_country_code"));
                    intent.putExtra("input_phone",  bundle.getString("input_phone"));
                } else {
                    intent = new Intent(this, ConfirmationCodeActivity.class);
                }
                intent.putExtra("id", bundle.getString("id"));
                intent.putExtra("email", bundle.getString("email"));
                intent.putExtra("token", bundle.getString("token"));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Bolds the selected gender label and sets the other to normal weight.
        switch (checkedId) {
            case R.id.radio_male:
                radioMale.setTypeface(null, Typeface.BOLD);
                radioFemale.setTypeface(null, Typeface.NORMAL);
            break;
            case R.id.radio_female:
                radioMale.setTypeface(null, Typeface.NORMAL);
                radioFemale.setTypeface(null, Typeface.BOLD);
            break;
        }
    }

    /**
     * Writes the three parts into the birthday buttons; their text is the only place the chosen
     * birthday is kept.
     */
    private void setSelectorBirthday(String dt, String mm, String yy) {
        buttonDay.setText(dt);
        buttonMonth.setText(mm);
        buttonYear.setText(yy);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Ignores id and args; the loader GETs the cities URL and parses the reply as Cities.
        return new HttpGetSupportLoader(this, JsonService.URL_CITIES, Cities.class);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // Null data means the load failed, so only a toast is shown and the field gets no
        // suggestions.
        if (data!=null) {
            // Suggestions appear after a single typed character.
            inputCity.setThreshold(1);

            List<City> city = ((Cities) data).getItems();

            // Copies each city's name, in list order, into a plain array for the dropdown adapter.
            String[] cities = new String[city.size()];

            for (int i=0; i<cities.length; i++) {
                cities[i] = city.get(i).getName();
            }

            inputCity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, cities));
        } else {
            Toast.makeText(this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera was told to write temp.jpg in the external storage root, so this
                // scans that root for the file by name.
                File f = new File (Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), bitmapOptions);
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    // Scaled to a fixed 150 by 120 whatever the source aspect ratio.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 150, 120, true);

                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);

                    // Starts the upload only after bitmap holds the scaled image, because the task
                    // compresses that field rather than reading the file.
                    new ImageUploadTask(f.getAbsolutePath()).execute();

                    // Also keeps a JPEG copy at quality 85 under Phoenix/default, named after the
                    // current time in milliseconds.
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + "Phoenix" + File.separator + "default";
                    OutputStream outFile;
                    File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    file.getParentFile().mkdirs();
                    outFile = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outFile);
                    outFile.flush();
                    outFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQUEST_GALLERY) {
                Uri selectedImage = data.getData();
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                bitmap = BitmapFactory.decodeFile(picturePath);
                bitmap = Bitmap.createScaledBitmap(bitmap, 150, 120, true);

                ByteArrayOutputStream bs = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);

                new ImageUploadTask(picturePath).execute();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key runs the same routine as the action bar back button in onClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = getIntent().getExtras();
            finish();

            Intent intent;
            if (bundle!=null && bundle.containsKey("input_username") && bundle.containsKey("input_password") &&
                    bundle.containsKey("input_country_code") && bundle.containsKey("input_phone")) {
                intent = new Intent(this, SignUpActivity.class);
                intent.putExtra("page", 3);
                intent.putExtra("input_username", bundle.getString("input_username"));
                intent.putExtra("input_password", bundle.getString("input_password"));
                intent.putExtra("input_country_code",bundle.getString("input_country_code"));
                intent.putExtra("input_phone",  bundle.getString("input_phone"));
            } else {
                intent = new Intent(this, ConfirmationCodeActivity.class);
            }
            intent.putExtra("id", bundle.getString("id"));
            intent.putExtra("email", bundle.getString("email"));
            intent.putExtra("token", bundle.getString("token"));
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        // Returns false for every key, so no key is reported as handled here.
        return false;
    }

    /**
     * Static nested fragment that reaches its host by casting getActivity(), so it works only when
     * shown from CreateProfileActivity.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends BaseDatePickerFragment {

        /**
         * month is 0-based, so month 2 picks the third name from DateFormatSymbols (March in an
         * English locale), while day and year are written as plain numbers.
         */
        @Override
        protected void onSelected(DatePicker datePicker, int year, int month, int day) {
            ((CreateProfileActivity) getActivity()).setSelectorBirthday(String.valueOf(day), new DateFormatSymbols().getMonths()[month], String.valueOf(year));
        }
    }

    /**
     * Shared by the day, month and year buttons; every click shows a new date picker.
     */
    private class SpinnerListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        }
    }

    /**
     * Offers the two pictureMethod options. The chosen index starts a camera or gallery activity
     * on the host, which receives the result in onActivityResult.
     */
    @SuppressLint("ValidFragment")
    public static class PicturePickerFragment extends BaseDefaultPickerFragment {

        public PicturePickerFragment() {
            super(pictureMethod);
        }

        @Override
        protected void onSelected(int which) {
            // Index 0 captures to temp.jpg in external storage, the file onActivityResult later
            // looks up; index 1 picks from the gallery.
            switch (which) {
                case 0:
                    ((CreateProfileActivity) getActivity()).REQUEST = REQUEST_CAMERA;
                    Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                            new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    getActivity().startActivityForResult(intentCapture, REQUEST_CAMERA);
                    break;
                case 1:
                    ((CreateProfileActivity) getActivity()).REQUEST = REQUEST_GALLERY;
                    Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    getActivity().startActivityForResult(intentPick, REQUEST_GALLERY);
                    break;
            }
        }
    }

    /**
     * Sends the profile, and on a non-null reply stores the session and moves to the home screen.
     */
    private class CreateProfileRequestTask extends AsyncTask<String, String, HashMap<String, String>> {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new BaseProgressDialog(CreateProfileActivity.this);
            dialog.show();
        }

        /**
         * Builds the birthday as day-month-year. An unset day or year becomes 0 and an unset month
         * becomes January, so with nothing chosen the string is 0-1-0, and 5, March, 1990 gives
         * 5-3-1990.
         */
        @SuppressLint("SimpleDateFormat")
        @Override
        protected HashMap<String, String> doInBackground(String... strings) {
            HashMap<String, String> result = null;
            try {
                Calendar calendar = Calendar.getInstance();
                // The MMM pattern also parses full month names, so the picker's label maps back to
                // a 0-based month, and one is added to it.
                calendar.setTime(new SimpleDateFormat("MMM").parse(buttonMonth.getText().toString().equals("Month") ?
                                "January" : buttonMonth.getText().toString()));
                int monthInt = calendar.get(Calendar.MONTH)+1;

                // Gender is sent as 0 when male is checked and 1 otherwise, including when neither
                // button is checked.
                result = new PostService().createProfile(
                        id, inputFullname.getText().toString(), inputCity.getText().toString(),
                        (buttonDay.getText().toString().equals("Day") ? "0" : buttonDay.getText().toString()) + "-" +
                        monthInt + "-" +
                        (buttonYear.getText().toString().equals("Year") ? "0" : buttonYear.getText().toString()),
                        radioMale.isChecked() ? "0" : "1");

            } catch (Exception ignored) {
            }
            // Any exception yields null, which onPostExecute shows as a network error.
            return result;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            dialog.dismiss();
            if (result!=null) {
                // Logs in with the intent's id, email and token only after the server accepted the
                // profile.
                new SessionHelper(CreateProfileActivity.this).login(id, email, token);

                finish();

                Intent intent = new Intent(CreateProfileActivity.this, HomeActivity.class);
                // If a home activity is already in the task, CLEAR_TOP closes the activities above
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            } else {
                Toast.makeText(CreateProfileActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Uploads the shared bitmap, not the file at selectedPath; the path is used only to show the
     * local image once the upload returns.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, String> {

        private String selectedPath;
        private ProgressDialog dialog;

        public ImageUploadTask(String selectedPath) {
            this.selectedPath = selectedPath;
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(CreateProfileActivity.this);
            dialog.setMessage("Updating photo...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... unsued) {
            String result = null;

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost postMethod = new HttpPost(JsonService.URL_PROFILE_UPDATE_PHOTO);

                // Multipart POST with the shared Authorization header, an id text part, and the
                // image part as JPEG at quality 100 named myImage.jpg.
                postMethod.setHeader("Authorization", JsonService.authorization);

                MultipartEntity reqEntity = new MultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] data = bos.toByteArray();
                reqEntity.addPart("id", new StringBody(id));
                reqEntity.addPart("image",
                        new ByteArrayBody(data, "myImage.jpg"));
                postMethod.setEntity(reqEntity);
                HttpResponse r = httpClient.execute(postMethod);
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        r.getEntity().getContent(), "UTF-8"));
                // Only the first line of the response is kept, and any non-null line counts as
                // success.
                result = reader.readLine();
                httpClient.getConnectionManager().shutdown();

            } catch (Exception ignored) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result!=null) {
                // Shows the same local file twice: blurred with radius 25 as the background and
                // unblurred as the avatar.
                Picasso.with(CreateProfileActivity.this).load("file://" + selectedPath)
                        .placeholder(R.drawable.bg_default)
                        .transform(new StackBlurTransformation(25))
                        .into(imageBackground);
                Picasso.with(CreateProfileActivity.this).load("file://" + selectedPath)
                        .placeholder(R.drawable.ic_no_user)
                        .into(imageProfile);
            } else {
                // A null result, from any exception in the upload, leaves both images as they
                // were.
                Toast.makeText(CreateProfileActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }

        }

    }

}
