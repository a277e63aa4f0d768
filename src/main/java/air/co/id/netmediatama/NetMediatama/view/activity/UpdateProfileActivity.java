/*
 * Lets the signed-in user view and edit a profile form. Loader 0 fetches the profile by session id
 * and fills the form, and loader 1 fetches city names for the address autocomplete. The birthday
 * buttons hold their values as display text: setSelectorBirthday writes it, either from the loaded
 * profile or from the date picker, and the save task reads it back. Tapping the photo opens a
 * picker fragment that starts a camera or gallery activity. onActivityResult then scales the image
 * into the shared bitmap field, which ImageUploadTask posts as multipart. Done runs
 * UpdateProfileRequestTask, which sends the form off the UI thread and closes the screen when a
 * response arrives.
 */
package air.co.id.netmediatama.NetMediatama.view.activity;

import air.co.id.netmediatama.NetMediatama.R;
import air.co.id.netmediatama.NetMediatama.controller.helper.SessionHelper;
import air.co.id.netmediatama.NetMediatama.controller.loader.HttpGetSupportLoader;
import air.co.id.netmediatama.NetMediatama.controller.service.JsonService;
import air.co.id.netmediatama.NetMediatama.controller.service.PostService;
import air.co.id.netmediatama.NetMediatama.model.response.Cities;
import air.co.id.netmediatama.NetMediatama.model.response.City;
import air.co.id.netmediatama.NetMediatama.model.response.User;
import air.co.id.netmediatama.NetMediatama.model.response.Users;
import air.co.id.netmediatama.NetMediatama.view.activity.base.BaseActivity;
import air.co.id.netmediatama.NetMediatama.view.dialog.BaseDatePickerFragment;
import air.co.id.netmediatama.NetMediatama.view.dialog.BaseDefaultPickerFragment;
import air.co.id.netmediatama.NetMediatama.view.dialog.BaseProgressDialog;
import air.co.id.netmediatama.NetMediatama.view.transformer.StackBlurTransformation;
import air.co.id.netmediatama.NetMediatama.view.widget.ActionBarView;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class UpdateProfileActivity extends BaseActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<Object> {

    /**
     * Request codes for the two image sources; REQUEST records the code of the source last chosen
     * in PicturePickerFragment, while onActivityResult branches on the returned requestCode.
     */
    private int REQUEST_CAMERA = 0, REQUEST_GALLERY = 1, REQUEST;
    /**
     * Labels for PicturePickerFragment; index 0 starts the camera and index 1 the gallery,
     * matching the cases in its onSelected.
     */
    private static String[] pictureMethod = { "Capture Photo", "Pick Gallery" };
    /**
     * Written by onActivityResult as a 150x120 scaled image before ImageUploadTask is started, and
     * read by that task on its background thread to build the upload.
     */
    private Bitmap bitmap;

    /**
     * viewLoader covers the form until the profile arrives; inside it layoutLoader (progress) and
     * layoutReload (retry) swap visibility.
     */
    private LinearLayout viewLoader, layoutLoader, layoutReload;
    private ImageView imageBackground, imageProfile;
    private EditText inputFullname, inputEmail;
    /**
     * Phone and the three birthday parts are buttons whose text carries the value; phone is
     * changed on a separate screen rather than typed here.
     */
    private Button inputPhone, buttonDay, buttonMonth, buttonYear, buttonDone;
    private AutoCompleteTextView inputCity;
    private RadioGroup radioGender;
    private RadioButton radioMale, radioFemale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(new ActionBarView(this));

        viewLoader = (LinearLayout) findViewById(R.id.view_loader);
        layoutLoader = (LinearLayout) findViewById(R.id.layout_loader);
        layoutReload = (LinearLayout) findViewById(R.id.layout_reload);
        imageBackground = (ImageView) findViewById(R.id.image_background);
        imageProfile = (ImageView) findViewById(R.id.image_profile);
        inputFullname = (EditText) findViewById(R.id.input_fullname);
        inputEmail = (EditText) findViewById(R.id.input_email);
        inputPhone = (Button) findViewById(R.id.input_phone);
        buttonDay = (Button) findViewById(R.id.button_day);
        buttonMonth = (Button) findViewById(R.id.button_month);
        buttonYear = (Button) findViewById(R.id.button_year);
        inputCity = (AutoCompleteTextView) findViewById(R.id.input_city);
        radioGender = (RadioGroup) findViewById(R.id.radio_gender);
        radioMale = (RadioButton) findViewById(R.id.radio_male);
        radioFemale = (RadioButton) findViewById(R.id.radio_female);
        buttonDone = (Button) findViewById(R.id.button_done);

        // These placeholder words matter beyond display: the save task compares the button text
        // against exactly "Day", "Month" and "Year" to detect unselected parts, so changing them
        // means changing those checks.
        setSelectorBirthday("Day", "Month", "Year");

        inputPhone.setOnClickListener(this);
        // Each birthday button opens the same date picker, and a selection there sets all three
        // buttons at once.
        buttonDay.setOnClickListener(new SpinnerListener());
        buttonMonth.setOnClickListener(new SpinnerListener());
        buttonYear.setOnClickListener(new SpinnerListener());
        layoutReload.setOnClickListener(this);
        imageProfile.setOnClickListener(this);
        radioGender.setOnCheckedChangeListener(this);
        buttonDone.setOnClickListener(this);

        // Ids 0 and 1 are the keys onCreateLoader and onLoadFinished switch on; any id other than
        // 0 is handled as the city list.
        getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_phone:
                Intent intent = new Intent(this, ChangePhoneActivity.class);
                // Passes the session user id under "id" to the phone change screen.
                intent.putExtra("id", new SessionHelper(this).getId());
                startActivity(intent);
                break;
            case R.id.image_profile:
                DialogFragment picturePickerFragment = new PicturePickerFragment();
                picturePickerFragment.show(getSupportFragmentManager(), "picturePicker");
                break;
            case R.id.layout_reload:
                // Only the profile loader is retried; the city list is not reloaded. The progress
                // view is shown again and the retry view hidden until the new result arrives.
                getSupportLoaderManager().restartLoader(0, null, this);
                layoutLoader.setVisibility(View.VISIBLE);
                layoutReload.setVisibility(View.GONE);
                break;
            case R.id.button_done:
                // A new task object is needed for each tap because an AsyncTask instance can only
                // be executed once.
                new UpdateProfileRequestTask().execute();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Bold marks the selected gender; this also fires when onLoadFinished calls setChecked
        // while filling the form.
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
     * Sets the three birthday buttons as given with no checks; callers pass either the placeholder
     * words, the parts of a loaded birthday, or a date-picker selection.
     */
    private void setSelectorBirthday(String day, String month, String year) {
        buttonDay.setText(day);
        buttonMonth.setText(month);
        buttonYear.setText(year);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle bundle) {
        HttpGetSupportLoader loader;
        switch (id) {
            case 0:
                // The profile request carries one parameter, userid, taken from the session.
                List<NameValuePair> params = new ArrayList<>(1);
                params.add(new BasicNameValuePair("userid", new SessionHelper(this).getId()));
                loader = new HttpGetSupportLoader(this, JsonService.URL_PROFILE, params, Users.class);
                break;
            default:
                loader = new HttpGetSupportLoader(this, JsonService.URL_CITIES, Cities.class);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case 0:
                if (data != null) {
                    // Only the first user in the response is used.
                    User user = ((Users) data).getItems().get(0);
                    // Backdrop uses the same user image at width 250, blurred with radius 25, with
                    // a default background shown while loading.
                    Picasso.with(this).load(JsonService.URL_THUMB + user.getImageUser() + "&w=250").placeholder(R.drawable.bg_default).transform(new StackBlurTransformation(25)).into(imageBackground);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageProfile.getLayoutParams();
                    // Requested size follows the profile view's layout params, e.g. width 100 and
                    // height 100 add "&w=100&h=100" to the thumbnail URL.
                    Picasso.with(this).load(JsonService.URL_THUMB + user.getImageUser() + "&w=" + params.width + "&h=" + params.height).placeholder(R.drawable.ic_no_user).into(imageProfile);
                    inputFullname.setText(user.getName());
                    inputEmail.setText(user.getEmail());
                    inputPhone.setText(user.getPhone());
                    inputCity.setText(user.getAddress());
                    // Birthday is read as year-month-day, e.g. "1990-07-15" splits to
                    // ["1990","07","15"]; parseInt("07") is 7, index 6 of the default-locale month
                    // names gives "July", so the buttons show 15, July, 1990. Any other part count
                    // leaves the placeholders.
                    String[] birthday = user.getBirthday().split("-");
                    if (birthday.length == 3) {
                        setSelectorBirthday(birthday[2], new DateFormatSymbols().getMonths()[Integer.parseInt(birthday[1])-1], birthday[0]);
                    }
                    // "0" checks male and any other value female, the same coding the save task
                    // sends back.
                    if (user.getGender().equals("0")) {
                        radioMale.setChecked(true);
                    } else {
                        radioFemale.setChecked(true);
                    }
                    // The overlay is removed only on success; on failure the retry view is shown
                    // inside it instead.
                    viewLoader.setVisibility(View.GONE);
                } else {
                    layoutLoader.setVisibility(View.GONE);
                    layoutReload.setVisibility(View.VISIBLE);
                }
                break;
            default:
                if (data != null) {
                    // Threshold 1 shows city suggestions after the first typed character.
                    inputCity.setThreshold(1);
                    List<City> result = ((Cities) data).getItems();
                    int length = result.size();
                    String[] cities = new String[length];
                    // City names are copied into an array in the order the server returned them.
                    for (int i = 0; i < length; i++) cities[i] = result.get(i).getName();
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, cities);
                    inputCity.setAdapter(adapter);
                } else {
                    Toast.makeText(this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends BaseDatePickerFragment {

        /**
         * DatePicker months are zero-based, so the month indexes the month names directly, e.g. 0
         * gives "January"; day and year are shown as plain unpadded numbers.
         */
        @Override
        protected void onSelected(DatePicker view, int year, int month, int day) {
            ((UpdateProfileActivity) getActivity()).setSelectorBirthday(String.valueOf(day), new DateFormatSymbols().getMonths()[month], String.valueOf(year));
        }
    }

    @SuppressLint("ValidFragment")
    public static class PicturePickerFragment extends BaseDefaultPickerFragment {

        /**
         * The framework recreates fragments through a public no-argument constructor, so the
         * labels come from the static array rather than an argument.
         */
        public PicturePickerFragment() {
            super(pictureMethod);
        }

        @Override
        protected void onSelected(int which) {
            UpdateProfileActivity activity = (UpdateProfileActivity) getActivity();
            switch (which) {
                case 0:
                    // EXTRA_OUTPUT asks the camera to write the full photo to temp.jpg in the
                    // external storage root, which onActivityResult then looks for by name.
                    activity.REQUEST = activity.REQUEST_CAMERA;
                    Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    activity.startActivityForResult(intentCapture, activity.REQUEST_CAMERA);
                    break;
                case 1:
                    activity.REQUEST = activity.REQUEST_GALLERY;
                    // The gallery returns a content URI in the result intent, which
                    // onActivityResult resolves to a file path.
                    Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intentPick, activity.REQUEST_GALLERY);
                    break;
            }
        }
    }

    private class UpdateProfileRequestTask extends AsyncTask<String, String, HashMap<String, String>> {

        @SuppressWarnings("deprecation")
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new BaseProgressDialog(UpdateProfileActivity.this);
            dialog.show();
        }

        @Override
        @SuppressLint("SimpleDateFormat")
        protected HashMap<String, String> doInBackground(String... params) {
            // Stays null when any exception is thrown, and onPostExecute treats null as a network
            // error.
            HashMap<String, String> response = null;
            try {
                Calendar cal = Calendar.getInstance();
                // The month name is parsed with the "MMM" pattern, which also accepts full names,
                // in the default locale that produced them; the "Month" placeholder maps to
                // January. E.g. "July" gives Calendar.MONTH 6, so monthInt is 7.
                cal.setTime(new SimpleDateFormat("MMM").parse(buttonMonth.getText().toString().equals("Month") ? "January" : buttonMonth.getText().toString()));
                int monthInt = cal.get(Calendar.MONTH) + 1;
                // The birthday is built day-month-year with an unpadded month, e.g. 15, July, 1990
                // gives "15-7-1990", the reverse of the year-month-day order split on load.
                PostService service = new PostService();
                // Unselected day/year placeholders are sent as "0"
                response = service.updateProfile(
                        new SessionHelper(UpdateProfileActivity.this).getId(),
                        inputFullname.getText().toString(),
                        inputEmail.getText().toString(),
                        inputPhone.getText().toString(),
                        inputCity.getText().toString(),
                        (buttonDay.getText().toString().equals("Day") ? "0" : buttonDay.getText().toString()) + "-" + monthInt + "-" + (buttonYear.getText().toString().equals("Year") ? "0" : buttonYear.getText().toString()),
                        radioMale.isChecked() ? "0" : "1"
                );
            } catch (Exception ignored) { }
            return response;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> response) {
            super.onPostExecute(response);
            // The dialog is dismissed before the outcome is checked, so it closes on both success
            // and failure.
            dialog.dismiss();
            if (response != null) {
                // Any non-null map counts as success; its contents are not inspected.
                finish();
            } else {
                Toast.makeText(UpdateProfileActivity.this, R.string.text_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed picks are ignored.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CAMERA) {
                // Locate the photo the camera wrote to external storage
                File f = new File(Environment.getExternalStorageDirectory().toString());
                // Scans the storage root for temp.jpg; if it is not found, f stays the directory
                // itself.
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at full size with default options, then scales to exactly 150x120
                    // whatever the photo's aspect ratio.
                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap = Bitmap.createScaledBitmap(bitmap, 150, 120, true);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    // The upload task reads the scaled bitmap field; the file path is kept only to
                    // show the picture after a successful upload.
                    new ImageUploadTask(f.getAbsolutePath()).execute();
                    // A copy of the scaled image is saved as JPEG quality 85 under a
                    // millisecond-timestamp name; mkdirs creates the folder if it does not exist.
                    String path = Environment.getExternalStorageDirectory() + File.separator + "Phoenix" + File.separator + "default";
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
                // Resolves the picked content URI to a file path through the DATA column of the
                // first row.
                Uri selectedImage = intent.getData();
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String selectedPath = c.getString(columnIndex);
                c.close();
                // Gallery images get the same 150x120 scaling as camera photos.
                bitmap = BitmapFactory.decodeFile(selectedPath);
                bitmap = Bitmap.createScaledBitmap(bitmap, 150, 120, true);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                new ImageUploadTask(selectedPath).execute();
            }
        }
    }

    private class ImageUploadTask extends AsyncTask<Void,Void,String> {

        @SuppressWarnings("deprecation")
        private ProgressDialog dialog;
        private String selectedPath;

        public ImageUploadTask(String selectedPath) {
            this.selectedPath = selectedPath;
        }

        @Override
        protected void onPreExecute() {
            // A plain ProgressDialog with its own message, unlike the BaseProgressDialog used by
            // the save task.
            dialog=new ProgressDialog(UpdateProfileActivity.this);
            dialog.setMessage("Updating photo...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseStr = null;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost postMethod = new HttpPost(JsonService.URL_PROFILE_UPDATE_PHOTO);
                postMethod.setHeader("Authorization", JsonService.authorization);
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Uploads the 150x120 scaled bitmap re-encoded as JPEG quality 100, not the
                // original file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] data = bos.toByteArray();
                // The multipart body has two parts: the session user id as "id" and the image
                // bytes as "image" with a fixed file name.
                reqEntity.addPart("id", new StringBody(new SessionHelper(UpdateProfileActivity.this).getId()));
                reqEntity.addPart("image", new ByteArrayBody(data, "myImage.jpg"));
                postMethod.setEntity(reqEntity);
                HttpResponse response = httpClient.execute(postMethod);
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                // Only the first line of the reply is read; any non-null line counts as success,
                // and any exception leaves null.
                responseStr = reader.readLine();
                httpClient.getConnectionManager().shutdown();
            } catch (Exception ignored) { }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String result){
            dialog.dismiss();
            if (result != null) {
                // Logs the server reply at error level under the tag "json".
                Log.e("json", result);
                // Both views show the local file at its original size rather than the server copy;
                // the backdrop gets the same radius 25 blur used when the profile loads.
                Picasso.with(UpdateProfileActivity.this).load("file://" + selectedPath).placeholder(R.drawable.bg_default).transform(new StackBlurTransformation(25)).into(imageBackground);
                Picasso.with(UpdateProfileActivity.this).load("file://" + selectedPath).placeholder(R.drawable.ic_no_user).into(imageProfile);
            } else {
                Toast.makeText(UpdateProfileActivity.this, R.string.text_network_error,Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class SpinnerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // All three birthday buttons open the same picker fragment under the tag "datePicker".
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getSupportFragmentManager(), "datePicker");
        }
    }
}
