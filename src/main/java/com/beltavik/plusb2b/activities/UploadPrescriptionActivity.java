/*
 * Lets the user pick one order image from the camera or the gallery and shows it in a horizontal
 * list. On the cart button it copies the image into a local PlusBtoB folder, sends it through the
 * b.a.a.b_2 client, records the order with two SQL inserts and opens OrderConfirmActivity.
 * Selected images live in the static prescriptions list: onActivityResult appends to it, and
 * refreshList, run from onCreate and onResume, rebuilds the view from it. UploadTask writes
 * remotePath and localCopyPath on its background thread, and onPostExecute reads remotePath
 * afterwards.
 */
package com.beltavik.plusb2b.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.i;
import b.a.a.k;
import b.a.a.l;

import com.beltavik.plusb2b.R;
import com.beltavik.plusb2b.adapters.PrescriptionImageAdapter;
import com.beltavik.plusb2b.callbacks.IntCallback;
import com.beltavik.plusb2b.model.Holder;
import com.beltavik.plusb2b.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class UploadPrescriptionActivity extends AppCompatActivity implements View.OnClickListener, IntCallback {
     ImageView  backButton;
    TextView headerTitle, cameraLabel, galleryLabel, cartButton, cartCount;
    LinearLayout galleryButtonLayout,cameraButtonLayout,noImageLayout, totalLayout,selectLayout;
RecyclerView imageList;
ProgressDialog progressDialog;
    Holder currentImage;
    /**
     * Static, so selections persist across instances of this activity; it is cleared only after a
     * successful upload in onPostExecute, and entries are removed by index in onResult.
     */
    public static  ArrayList<Holder> prescriptions= new ArrayList<>();
 PrescriptionImageAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
setContentView(R.layout.activity_upload_prescription);
        // The camera path must survive if the activity is recreated while the camera app is in
        // front, otherwise the result for request code 1 would have no path to add.
        if (savedInstanceState != null)
            cameraImagePath = savedInstanceState.getString("cameraImagePath");
progressDialog = new ProgressDialog(this,R.style.Custom);
        backButton = findViewById(R.id.ivBack);
        headerTitle = findViewById(R.id.tvHeaderTitle);
        headerTitle.setText("Upload Order Image");
        cameraLabel = findViewById(R.id.tvCamera);
        galleryLabel = findViewById(R.id.tvGallry);

        galleryButtonLayout=(findViewById(R.id.btngallary));
        selectLayout=(findViewById(R.id.layselect));
        totalLayout = findViewById(R.id.layps_total);
        cameraButtonLayout=(findViewById(R.id.btncamera));
        imageList=(findViewById(R.id.rv_uplosdps));
        cartButton = findViewById(R.id.View_cart);
        cartCount = findViewById(R.id.txtView_cart);

        noImageLayout = findViewById(R.id.llNoImage);
refreshList();
        backButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);

    }
    @SuppressLint("NewApi")
    private void refreshList() {
        // A new adapter is built on every call, with this activity as both context and
        // IntCallback, so removals in the adapter come back through onResult. With entries, the
        // total bar is tinted blue, the cart is clickable and the count shows the item count, e.g.
        // "1" for one image.
        if(prescriptions.size()>0&& prescriptions !=null){
            imageList.setVisibility(View.VISIBLE);
            noImageLayout.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            imageList.setLayoutManager(layoutManager);
            adapter=new PrescriptionImageAdapter(prescriptions,this,this);
            imageList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            totalLayout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.blue));
            cartButton.setClickable(true);
            if (adapter.getItemCount() >= 0) {
                cartCount.setText(String.valueOf(adapter.getItemCount()));
            }else cartCount.setText("0");
        }else{
            // With nothing selected, the cart is made unclickable so UploadTask cannot be started
            // from here with an empty list.
            noImageLayout.setVisibility(View.VISIBLE);
            imageList.setVisibility(View.GONE);
            cartButton.setClickable(false);
            cartCount.setText("0");
            totalLayout.setBackgroundTintList(ContextCompat.getColorStateList(this, R.color.lightblue));
        }
    }

    // Copies each selected image into the local folder, uploads it, then records the order.
    final class UploadTask extends AsyncTask {
        /**
         * Fixed when the task is constructed, so every file name and both SQL rows share one order
         * number and one timestamp.
         */
        String orderNo=AppUtils.generateOrderNo("OS");
        String currentDate=new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        /**
         * Set by any copy or send failure; onPostExecute then shows a toast and keeps the list so
         * the user can try again.
         */
        boolean failed = false;

        UploadTask() {
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            if (prescriptions != null || prescriptions.size()>0) {
                for (int i = 0; i < prescriptions.size(); i++) {
                    String tPath=prescriptions.get(i).value;
                    File photoFile= new File(tPath);
                    // The remote name is the order number plus the source extension, e.g. orderNo
                    // "OS12" and "IMG_5.jpg" give AppUtils.ftpPath followed by "OS12.jpg"; with
                    // several images the field ends up holding the last one.
                    remotePath=AppUtils.ftpPath+orderNo+photoFile.getName().substring(photoFile.getName().lastIndexOf("."));
                    File dir = new File(Environment.getExternalStorageDirectory()+"/PlusBtoB");
                    if(!(dir.exists())){
                        dir.mkdirs();
                    }
                    String destinationFile = orderNo+photoFile.getName().substring(photoFile.getName().lastIndexOf("."));
                    File file = new File(dir, destinationFile);
                    localCopyPath=file.getPath();
                    try {
                        // A failed copy marks the task failed, but the send is still attempted;
                        // the exists check below then decides whether the local file is there.
                        copyFile(photoFile, file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        failed = true;
                    }

                  if(localCopyPath !=null){
                        File localFile = new File(localCopyPath);
                        b.a.a.b_2 ftpClient = new b.a.a.b_2();
                      try {
                          // These calls take AppUtils.ftpUrl, then the user id and password, then
                          // a() and b(AppUtils.ftpDir), and all of them run before the file is
                          // sent.
                          ftpClient.a(AppUtils.ftpUrl);
                          ftpClient.a(AppUtils.ftpUid, AppUtils.ftpPwd);
                          ftpClient.a();
                          ftpClient.b(AppUtils.ftpDir);
                          new PlaceholderMarker();
                          // A missing local copy is thrown as FileNotFoundException and caught by
                          // the outer catch, which sets failed.
                          if (!localFile.exists()){
                              throw new FileNotFoundException(localFile.getAbsolutePath());
                          }else{
                              InputStream in;
                              try {
                                  in = new FileInputStream(localFile);
                              } catch (IOException e) {
                                  throw new i(e);
                              }
                              // Each listed exception is rethrown unchanged to the outer catch;
                              // the finally block closes the input stream whether or not the send
                              // succeeds and ignores errors from close.
                              try {
                                  ftpClient.a(localFile.getName(), in);
                              }catch (IllegalStateException e) {
                                  throw e;
                              } catch (IOException e) {
                                  throw e;
                              } catch (l e) {
                                  throw e;
                              } catch (k e) {
                                  throw e;
                              } catch (i e) {
                                  throw e;
                              } catch (b.a.a.a_2 e) {
                                  throw e;
                              } finally {
                                  try { in.close(); } catch (Throwable t) {}
                              }
                              ftpClient.b();

                          }
                      } catch (Exception e) {
                          // Any exception sets failed, b() is tried once more with its own error
                          // only logged, and the loop goes on to the next image.
                          e.printStackTrace();
                          failed = true;
                          try {
                              ftpClient.b();
                          } catch (Exception e2) {
                              e2.printStackTrace();
                          }
                      }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            progressDialog.cancel();
            progressDialog.dismiss();
            if (failed) {
                Toast.makeText(UploadPrescriptionActivity.this, "Unable To Upload Image", Toast.LENGTH_LONG).show();
                return;
            }
            // The list is cleared before the order is recorded, so coming back to this screen
            // shows no images.
            prescriptions.clear();
            String deliveryDate="";
            Calendar cal = Calendar.getInstance();
            String nowText=new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            try {
                // The current time, formatted to minutes, is parsed back with
                // AppUtils.dateTimeFormat, AppUtils.delDay days are added and the result is
                // formatted again; with delDay 2 the delivery date is two days from now. If
                // parsing fails, deliveryDate stays empty and is inserted as ''.
                cal.setTime(AppUtils.dateTimeFormat.parse(nowText));
                cal.add(Calendar.DATE, AppUtils.delDay);
                deliveryDate = AppUtils.dateTimeFormat.format(cal.getTime());
                AppUtils.entryDateFormat.format(cal.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String sTime=new SimpleDateFormat("HH:mm").format(new Date());
            // Every value goes through quoteSql. The T41 row carries the order number, creation
            // time, customer code, current HH:mm time, delivery date, remotePath, the fixed codes
            // 'P', 'A', 'P' and 'BB', and custId.
            String Query="INSERT INTO T41 (FIELD01, FIELD02, FIELD03,FIELD04, FIELD06,FIELD07,FIELD10,FIELD11,DTYPE,prescpath,CACTION,Ostatus,FIELD23,CUSTID)"+
                    "VALUES('"+quoteSql(orderNo)+"', '"+quoteSql(currentDate)+"',0, '"+quoteSql(String.valueOf(AppUtils.customerCode))+"',0,0,'"+quoteSql(sTime)+"','"+quoteSql(deliveryDate)+"','P','"+quoteSql(remotePath)+"','A','P','BB','"+quoteSql(String.valueOf(AppUtils.custId))+"')";
            Query+="\n \n";
            // The RR row links custId and imeiNo to 'T41#' plus the order number, with currentDate
            // as from, to and entry date. Both statements are sent as one string separated by
            // blank lines.
            Query+= "Insert into RR (custid,imeino,reportid,fromdt,todt,entrydate) values("+
                    "'"+quoteSql(String.valueOf(AppUtils.custId))+"',"+
                    "'"+quoteSql(String.valueOf(AppUtils.imeiNo))+"',"+
                    "'T41#"+quoteSql(orderNo)+"',"+
                    "'"+quoteSql(currentDate)+"',"+
                    "'"+quoteSql(currentDate)+"',"+
                    "'"+quoteSql(currentDate)+"')";

            // Running on THREAD_POOL_EXECUTOR keeps this insert from waiting behind other
            // AsyncTasks on the default serial executor.
            new AppUtils.SqlExecuteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,Query);

            // Every amount extra is the string "0". Anything reading these extras must use these
            // exact keys, including curruntDate and delivelry.
            Intent intent = new Intent(UploadPrescriptionActivity.this, OrderConfirmActivity.class);
            intent.putExtra("OrderNo", orderNo);
            intent.putExtra("srate",  "0");
            intent.putExtra("curruntDate",currentDate);
            intent.putExtra("totaldiscount", "0");
            intent.putExtra("finalrateamt", "0");
            intent.putExtra("amt", "0");
            intent.putExtra("delivelry","0");
            intent.putExtra("adddisc","0");
            // Finishing here means pressing back on the confirmation screen does not return to
            // this upload screen.
            startActivity(intent);
            finish();
        }
    }
    /**
     * Request code 2 marks a gallery pick. The picker opens only when the list is empty, which
     * keeps the order to a single image.
     */
    public void Gallary(View view) {
        if (prescriptions.size() <= 0) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);

        } else {
            Toast.makeText(this, "Prescription already Selected", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public final void onResult(int value) {
        prescriptions.remove(value);
        adapter.notifyDataSetChanged();
        refreshList();
    }

    String cameraImagePath;
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraImagePath", cameraImagePath);
    }
    public void cameraClick(View view) {
        if(prescriptions.size()<=0){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(getPackageManager()) != null) {
                File imgFile = null;
                try {
                    // createTempFile inserts a random part between the prefix and ".jpg", so two
                    // shots in the same second still get distinct files.
                    String imgFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    File imgDir = cw.getDir("imageDir", MODE_PRIVATE);
                    imgFile = File.createTempFile(imgFileName, ".jpg", storageDir);
                    // Save Image Path
                    cameraImagePath = imgFile.getAbsolutePath();
                } catch (IOException e) {
                    Log.e("TAG", "dispatchTakePictureIntent: " + e.getMessage());
                    imgFile = null;
                }
                if (imgFile != null) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        Uri tempphotoUri= FileProvider.getUriForFile(getApplicationContext(), "com.beltavik.plusb2b.provider", imgFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,tempphotoUri);
                        startActivityForResult(intent, 1);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
                        startActivityForResult(intent, 1);
                    }
                }
            }
        }else{
            Toast.makeText(this, "Prescription already Selected", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; a cancelled camera shot leaves cameraImagePath set but
        // adds nothing to the list.
        if (resultCode == RESULT_OK) {
            // The camera wrote straight into the file made in cameraClick, so that stored path is
            // added as it is.
            if (requestCode == 1) {
                Log.e("onresult", "onActivityResult:gallary " + Uri.parse(cameraImagePath));
                currentImage=new Holder();
                currentImage.value=cameraImagePath;
                prescriptions.add(currentImage);

            } else if (requestCode == 2) {
                Uri phoneimage = data.getData();
                Log.e("result", "onActivityResult:camera " + phoneimage);
                String[] projection = {MediaStore.Images.Media.DATA};
                // Turns the gallery content Uri into a filesystem path from the DATA column of the
                // first row, because UploadTask opens each entry as a File.
                Cursor cursor = getContentResolver().query(phoneimage, projection, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(projection[0]);
                galleryImagePath = cursor.getString(columnIndex);
                cursor.close();
                currentImage=new Holder();
                currentImage.value=galleryImagePath;
                prescriptions.add(currentImage);
            }
        }
    }
    String galleryImagePath = "";
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.View_cart:
                // A fresh task is created on each click, because an AsyncTask instance can be
                // executed only once.
                new UploadTask().execute();
                break;
        }
    }
    String lastPath="";
    private String spareText = null;
    private String spareTextTwo = null;
    @SuppressLint("NewApi")
    public static void copyFile(File source, File destination) throws  IOException
    {
        // try-with-resources closes both streams even when a read or write throws;
        // FileOutputStream truncates an existing destination before writing.
        try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(destination)) {
            byte[] buffer = new byte[1024];
            int length;
            // The copy moves at most 1024 bytes per pass and stops when read returns -1 at end of
            // file.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }
    }
    public final class PlaceholderMarker {

    }
    private static String quoteSql(String value) {
        // Doubles each single quote so the value stays inside a '...' SQL literal, e.g. a'b
        // becomes a''b. null is returned as null, which string concatenation writes out as null.
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * Written by UploadTask for each image on the background thread and read in onPostExecute as
     * the prescpath value.
     */
    String remotePath ="";
    String localCopyPath="";
    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult is delivered before onResume, so an image added there appears when the
        // list is rebuilt here.
        refreshList();
    }
}
