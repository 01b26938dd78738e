/*
 * Presents a four-column grid from which the user picks a medicine's colour or photo, and reports
 * the choice to the host activity through CoresDialogListener. The grid holds twelve colour
 * swatches and, when newInstance was given a bitmap, a swatch for that photo. Camera and gallery
 * entries come last. The field colorId holds the selection: taps change it, and a full redraw
 * moves the check mark to the swatch whose id matches. The camera and gallery entries first
 * require the premium flag, then runtime permissions on Android M and later, then start a capture
 * or picker activity whose result onActivityResult turns into a bitmap for the listener.
 */
package com.valnodor.dialogs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valnodor.ValnoDorApplication;
import com.valnodor.R;
import com.valnodor.basicas.Remedio;
import com.valnodor.telas.VersaoCompletaActivity;
import com.viewCirculo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import list.AdapterReciclerViewGeneric;
import list.ElementReciclerView;
import list.SharedConstant;

public class CoresDialog extends DialogFragment implements AdapterReciclerViewGeneric.OnClickItemListiner {

    /**
     * Set in onAttach from the host activity and cleared in onDetach, and every choice is reported
     * through it.
     */
    private CoresDialogListener mListener;

    /**
     * A colour swatch. idCor is one of the COLOR_*_ID values, and colorResource holds what
     * ContextCompat.getColor returned, a colour value rather than a resource id.
     */
    protected class CoresValues implements ElementReciclerView{

        int idCor;
        int colorResource;

        CoresValues(int idCor, int colorResource){
            this.idCor = idCor;
            this.colorResource = colorResource;
        }

        @Override
        public int getID() {
            return idCor;
        }

        @Override
        public void bindView(View factoryView, AdapterReciclerViewGeneric parent, int position) {
            // Does nothing when the item view lacks corEscolhidaRemedio.
            viewCirculo img = factoryView.findViewById(R.id.corEscolhidaRemedio);

            ImageView iv = factoryView.findViewById(R.id.image);

            View white = factoryView.findViewById(R.id.white);

            if(img != null){

                img.setColorid(colorResource);
                // The check shows only on the swatch whose id equals colorId. Setting resource 0
                // clears it, which matters because item views are reused between positions.
                if(colorId == idCor) {
                    iv.setImageResource(R.drawable.confirmar);
                }else{
                    iv.setImageResource(0);
                }

                // Both branches set the white view, so a reused view never keeps the visibility
                // from a previous swatch.
                if(idCor != CoresDialog.COLOR_BRANCO_ID)
                    white.setVisibility(View.GONE);
                else
                    white.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getXMLid() {
            return R.layout.dialog_cor_item;
        }
    }


    /**
     * The swatch for the photo passed to newInstance. Its id is always COLOR_PHOTO_ID, so it
     * carries the check whenever the selection is a photo.
     */
    protected class ImageValues implements ElementReciclerView{

        protected Bitmap bitmap;

        public ImageValues(Bitmap bitmap){
            this.bitmap = bitmap;
        }

        @Override
        public void bindView(View factoryView, AdapterReciclerViewGeneric parent, int position) {
            viewCirculo img = factoryView.findViewById(R.id.corEscolhidaRemedio);

            ImageView iv = factoryView.findViewById(R.id.image);

            // The circular bitmap is built again from the source bitmap on every bind.
            Bitmap bit = Remedio.getCircleBitmap(getActivity(), bitmap);

            View white = factoryView.findViewById(R.id.white);

            if(img != null){

                img.setImageBitmap(bit);
                if(colorId == CoresDialog.COLOR_PHOTO_ID) {
                    iv.setImageResource(R.drawable.confirmar);
                }else{
                    iv.setImageResource(0);
                }
                white.setVisibility(View.GONE);
            }
        }

        @Override
        public int getID() {
            return CoresDialog.COLOR_PHOTO_ID;
        }

        @Override
        public int getXMLid() {
            return R.layout.dialog_cor_item;
        }
    }

    /**
     * The camera (id 1) and gallery (id 2) entries. Their ids are chooser options for btnAddPhoto,
     * not colour ids, and bindView never draws a check on them.
     */
    protected class MoreImageValues implements ElementReciclerView{

        int resourceId;
        int id;

        public MoreImageValues(int resource, int id){
            resourceId = resource;
            this.id = id;
        }

        @Override
        public int getID() {
            return id;
        }

        @Override
        public void bindView(View factoryView, AdapterReciclerViewGeneric parent, int position) {
            viewCirculo img = factoryView.findViewById(R.id.corEscolhidaRemedio);

            ImageView iv = factoryView.findViewById(R.id.image);

            View white = factoryView.findViewById(R.id.white);

            if(img != null){

                img.setColorid(R.color.material_grey_100);
                iv.setImageResource(resourceId);

                white.setVisibility(View.GONE);
            }
        }

        @Override
        public int getXMLid() {
            return R.layout.dialog_cor_item;
        }
    }

    private boolean mIsAfterOnSaveInstanceState = false;

    public static final String AGS_IMAGE = "image";
    public static final String AGS_COLOR = "colorId";

    /**
     * The colour ids are distinct powers of two from 1 to 4096. COLOR_PHOTO_ID marks a photo
     * chosen instead of a colour, and these are the ids reported to the listener.
     */
    public static final int COLOR_BRANCO_ID = 1;
    public static final int COLOR_VERMELHO_ID = 2;
    public static final int COLOR_ROSA_ID = 4;
    public static final int COLOR_ROXO_ID = 8;
    public static final int COLOR_AZUL_ID = 16;
    public static final int COLOR_VERDE_ID = 32;
    public static final int COLOR_AMARELO_ID = 64;
    public static final int COLOR_LARANJA_ID = 128;
    public static final int COLOR_MARROM_ID = 256;
    public static final int COLOR_CINZINHA_ID = 512;
    public static final int COLOR_CINZAO_ID = 1024;
    public static final int COLOR_PRETO_ID = 2048;
    public static final int COLOR_PHOTO_ID = 4096;

    ///// código de captura de photo /////
    String imageFilePath;
    /**
     * Each flow has its own request code, which lets onActivityResult and
     * onRequestPermissionsResult tell camera from gallery.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 100;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 50;
    private static final int REQUEST_OPEN_GALLERY = 200;
    private static final int GALLERY_PERMISSION_REQUEST_CODE = 60;

    private static final int ADDITIONAL_DOC_RESULT = 2000;
    /**
     * The Uri of the latest capture target or gallery pick, read back in onActivityResult.
     */
    private Uri lastSavedUri;
    /**
     * The host context from onAttach, null after onDetach. The photo and permission methods
     * dereference it, so they must run while the dialog is attached.
     */
    private Context context;
    private Dialog dialogFhoto;
    private File directory;
    List<ElementReciclerView> elementos;
    /**
     * The current selection, which every bindView compares against its own id to place the check
     * mark.
     */
    private int colorId;
    private boolean isPremium;
    private AdapterReciclerViewGeneric adapterReciclerViewGeneric;


    protected final static int REQUEST_PHOTO_CAMERA = 1233;
    protected final static int REQUEST_PHOTO_DOCUMENTS = 1234;


    /**
     * The photo decoded from the arguments, or null when none was given. A tap on the photo swatch
     * replaces it with a resized copy, and onDestroy recycles it.
     */
    Bitmap bmp;

    public CoresDialog(){

    }

    /**
     * The bitmap is encoded as PNG bytes, which onCreate decodes back. PNG is lossless, so the
     * quality value 100 has no effect. A null bmp writes no image key, and then no photo swatch
     * appears.
     */
    public static CoresDialog newInstance(int colorId, Bitmap bmp){
        CoresDialog dialog = new CoresDialog();
        Bundle args = new Bundle();
        args.putInt(AGS_COLOR, colorId);
        if(bmp != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            args.putByteArray(AGS_IMAGE, byteArray);
        }
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bmp = null;
        Bundle args = getArguments();
        if(args != null){
            // Without arguments, or without a colour in them, white is the selection.
            colorId = args.getInt(AGS_COLOR, COLOR_BRANCO_ID);
            if(args.containsKey(AGS_IMAGE)){
                byte[] byteArray = getArguments().getByteArray(AGS_IMAGE);
                if(byteArray != null){
                    // decodeByteArray returns null for bytes it cannot decode, which leaves bmp
                    // null and the photo swatch out.
                    bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                }
            }
        }else{
            colorId = COLOR_BRANCO_ID;
        }

        // The flag is read here and again in photoChooserOptions, so a change made while the
        // dialog is open counts from the next photo tap.
        isPremium = SharedConstant.getConfigBoolean(getActivity(), "premium", false);
    }

    @Override
    public void onDestroy() {
        if(bmp != null) {
            // Frees the pixel memory of whatever bitmap bmp holds at this point.
            bmp.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mIsAfterOnSaveInstanceState = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Obtain the shared Tracker instance.
        ValnoDorApplication application = (ValnoDorApplication) getActivity().getApplication();
        // Sends one screen-view hit through the application's analytics tracker each time the
        // dialog starts.
        Tracker tracker = application.getTracker();
        tracker.setScreenName("Tela Escolher Cor");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // This order is the grid order: in four columns, the twelve colours fill exactly three
        // rows.
        CoresValues[] valores = {
                new CoresValues(COLOR_BRANCO_ID, ContextCompat.getColor(getActivity(), R.color.white)),
                new CoresValues(COLOR_VERMELHO_ID, ContextCompat.getColor(getActivity(), R.color.red)),
                new CoresValues(COLOR_ROSA_ID, ContextCompat.getColor(getActivity(), R.color.pink)),
                new CoresValues(COLOR_ROXO_ID, ContextCompat.getColor(getActivity(), R.color.purple)),
                new CoresValues(COLOR_AZUL_ID, ContextCompat.getColor(getActivity(), R.color.blue)),
                new CoresValues(COLOR_VERDE_ID, ContextCompat.getColor(getActivity(), R.color.green)),
                new CoresValues(COLOR_AMARELO_ID, ContextCompat.getColor(getActivity(), R.color.yellow)),
                new CoresValues(COLOR_LARANJA_ID, ContextCompat.getColor(getActivity(), R.color.orange)),
                new CoresValues(COLOR_MARROM_ID, ContextCompat.getColor(getActivity(), R.color.brown)),
                new CoresValues(COLOR_CINZINHA_ID, ContextCompat.getColor(getActivity(), R.color.weak_gray)),
                new CoresValues(COLOR_CINZAO_ID, ContextCompat.getColor(getActivity(), R.color.strong_gray)),
                new CoresValues(COLOR_PRETO_ID, ContextCompat.getColor(getActivity(), R.color.black)),

        };

        elementos = new ArrayList<>(valores.length + 2);
        Collections.addAll(elementos, valores);
        // The photo swatch follows the colours only when a bitmap arrived, and the camera and
        // gallery entries always come last.
        if(bmp != null){
            elementos.add(new ImageValues(bmp));
        }
        elementos.add(new MoreImageValues(R.drawable.ic_camera, 1));
        elementos.add(new MoreImageValues(R.drawable.ic_folder_multiple_image, 2));


        View dialogAux = inflater.inflate(R.layout.recicler_view, (ViewGroup) getView(), false);
        final RecyclerView recyclerView = dialogAux.findViewById(R.id.recycler_view);

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                 @Override
                 public void onGlobalLayout() {
                     calculateFullHeight();
                 }

                 protected void calculateFullHeight() {
                     // Waits until every element has a child, since an earlier sum would miss
                     // rows.
                     if(elementos.size() > recyclerView.getChildCount()){
                        return;
                     }
                     // one child per grid row of 4 columns
                     int height = 0;
                     // Sums the first child of each row and assumes the cells in a row share one
                     // height. With 15 elements (12 colours, photo, camera, gallery), i takes 0,
                     // 4, 8 and 12, giving four rows. Without the photo, 14 children give the same
                     // four rows.
                     for(int i=0; i<recyclerView.getChildCount(); i+=4){
                         View tmp = recyclerView.getChildAt(i);
                         height += tmp.getHeight();
                     }

                     try{
                         // The RecyclerView's direct parent gets the height, not the RecyclerView
                         // itself.
                         View v = (View) recyclerView.getParent();

                         ViewGroup.LayoutParams params = v.getLayoutParams();
                         // Already this tall: resizing again would lay the list out again, endlessly.
                         if (params.height == height) return;
                         params.height = height;
                         v.setLayoutParams(params);


                     }catch (Exception e){
                         // keep the default height if the parent can't be resized
                     }
                 }}
        );
        // calculateFullHeight steps by this same column count of 4, so the two must change
        // together.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapterReciclerViewGeneric = new AdapterReciclerViewGeneric(getActivity(), elementos, this, null);
        recyclerView.setAdapter(adapterReciclerViewGeneric);






        View title = inflater.inflate(R.layout.dialog_title, recyclerView, false);
        TextView t = title.findViewById(R.id.text);
        t.setText(R.string.cor_do_remedio);

        builder
                .setCustomTitle(title)
                .setView(dialogAux);

        return builder.create();
    }

    /**
     * Non-premium users get VersaoCompletaActivity instead of a picker, under request code 1.
     * onActivityResult acts only on the capture and gallery codes.
     */
    public void photoChooserOptions(int id) {
        //check whether premium or not
        isPremium = SharedConstant.getConfigBoolean(getActivity(), "premium", false);
        if (isPremium) {
            btnAddPhoto(id);
        } else {
            Intent versaoCompleta = new Intent(getActivity(), VersaoCompletaActivity.class);
            startActivityForResult(versaoCompleta, 1);
        }
    }

    /**
     * id 1 opens the camera, and any other id, including 2 from the gallery entry, opens the
     * gallery.
     */
    public void btnAddPhoto(int id) {

        if (id == 1) {
            openCameraIntent();
        } else {
            openGalleryIntent();
        }
    }


    @Override
    public void OnClickItemListiner(View view, int position, ElementReciclerView element){

        // The three checks are independent, but an element matches only one of them. A colour tap
        // reports the new id at once and leaves the dialog open.
        if(element instanceof CoresValues) {
            CoresValues cor = (CoresValues) element;
            colorId = cor.idCor;
            mListener.onDialogColorClick(CoresDialog.this, colorId);
        }

        if(element instanceof ImageValues) {
            // Reports the app's external pictures directory path parsed as a Uri, together with
            // the bitmap after Remedio.resize (which also replaces bmp) and isPremium as the last
            // flag.
            String dir = createImagesDirectory(getActivity().getApplicationContext());
            bmp = Remedio.resize(bmp, getContext());
            mListener.onDialogPhotoClick(CoresDialog.this, Uri.parse(dir), bmp, isPremium);
            colorId = CoresDialog.COLOR_PHOTO_ID;
        }

        if(element instanceof MoreImageValues) {
            photoChooserOptions(element.getID());
            // colorId becomes the photo id on every camera or gallery tap, the non-premium path
            // included, so after the redraw any photo swatch carries the check.
            colorId = CoresDialog.COLOR_PHOTO_ID;
        }

        // Redraws every item, so each bindView compares against the new colorId and the check
        // moves.
        adapterReciclerViewGeneric.notifyDataSetChanged();
    }


/////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //this method is called to get the action after completing any specific operation
        Log.v("photo", requestCode + " " + resultCode + " " + data);

        if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            //processing the action after every process
            Bitmap bmp = null;
            // Reads the full image from lastSavedUri, where the camera wrote it through
            // EXTRA_OUTPUT. This local bmp shadows the field, which stays unchanged.
            try {
                bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), lastSavedUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An IOException leaves bmp null, and then nothing is reported. A camera image is
            // resized before it is reported with the flag true.
            if (bmp != null && lastSavedUri != null) {
                bmp = Remedio.resize(bmp, context);
                mListener.onDialogPhotoClick(CoresDialog.this, lastSavedUri, bmp, true);
            }

        } else if (requestCode == REQUEST_OPEN_GALLERY && resultCode == Activity.RESULT_OK) {
            //image picked from gallery intent
            Uri imageUri = data.getData();
            // A picked image is reported as read, without resizing and with the flag false. A read
            // failure is only printed, and its local bitmap also shadows the field.
            if (imageUri != null) {
                lastSavedUri = imageUri;
                try {
                    Bitmap bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), lastSavedUri);
                    mListener.onDialogPhotoClick(CoresDialog.this, lastSavedUri, bmp, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // super runs after the handling above, for every request code.
        super.onActivityResult(requestCode,resultCode,data);
    }

    private String createImagesDirectory(Context c) {
        // Returns the absolute path of the app-specific external pictures directory, which the
        // photo-swatch tap reports as a Uri.
        File directory = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return directory .getAbsolutePath();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Indexes follow the request order: 0 is CAMERA and 1 is WRITE_EXTERNAL_STORAGE. The
            // camera opens only when both are granted. An interrupted request gives empty arrays.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context,"camera permission granted", Toast.LENGTH_LONG).show();
                continueOpeningCamera();
            } else {
                Toast.makeText(context,"camera permission denied", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == GALLERY_PERMISSION_REQUEST_CODE) {
            // Indexes follow the request order: 0 is READ and 1 is WRITE. The gallery opens unless
            // both are denied, so either one is enough. Empty arrays count as denied.
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context,"gallery permission denied", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context,"gallery permission granted", Toast.LENGTH_LONG).show();
                continueOpeningGallery();
            }
        }
    }

    private void openCameraIntent() {
        // Runtime permissions start at Android M. Below that the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionCamera();
        } else {
            continueOpeningCamera();
        }
    }

    private void continueOpeningCamera() {
        // Cleared first, so a failed file creation or a missing camera app leaves no stale Uri
        // from an earlier capture.
        lastSavedUri = null;
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed activity can handle image capture.
        if (pictureIntent.resolveActivity(context.getPackageManager()) != null) {
            //create a file to write bitmap data
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            //Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider turns the file into a content Uri that the camera app can write to.
                // The authority is the package name plus ".fileprovider" and must match the
                // provider declared in the manifest.
                Uri photoURI = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".fileprovider",
                        photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                lastSavedUri = photoURI;
                // The capture is started from the host, which requires context to be an Activity,
                // or this cast throws.
                Activity a = (Activity) context;
                a.startActivityForResult(pictureIntent, REQUEST_CAPTURE_IMAGE);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermissionCamera() {
        // The request is skipped only when camera and storage write are both held. Otherwise both
        // are requested together in the order onRequestPermissionsResult indexes.
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
            continueOpeningCamera();
        }else{
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name is IMG_ plus a yyyyMMdd_HHmmss timestamp plus an underscore. createTempFile
        // appends a unique part and .jpg, so two captures in the same second still get distinct
        // files.
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        imageFilePath = image.getAbsolutePath();
        return image;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermissionGallery() {
        // The request is skipped only when storage read and write are both held. After a request,
        // the result handler opens the gallery if either one is granted.
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
            continueOpeningGallery();
        }else{
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PERMISSION_REQUEST_CODE);
        }
    }

    private void openGalleryIntent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionGallery();
        } else {
            continueOpeningGallery();
        }
    }

    private void continueOpeningGallery() {
        Intent pickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Asks any picker for an image of any type from external media.
        pickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Activity a = (Activity) context;
        a.startActivityForResult(pickerIntent, REQUEST_OPEN_GALLERY);
    }
//////////////////////////////////////////////// FIM ///////////////////////////////////////////////


    // Override the Fragment.onAttach() method to instantiate the CoresDialogListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the CoresDialogListener so we can send events to the host
            this.context = context;
            // A host that does not implement CoresDialogListener fails here with a
            // ClassCastException naming it, so later reports can rely on a listener while
            // attached.
            mListener = (CoresDialogListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString() + " must implement CoresDialogListener");
        }
    }

    @Override
    public void onDetach() {
        // Both are cleared, so the dialog keeps no reference to a detached host, and any callback
        // after this point would meet null.
        context = null;
        mListener = null;
        super.onDetach();
    }

    /**
     * Implemented by the host activity. onDialogColorClick receives a COLOR_*_ID value.
     * onDialogPhotoClick's last flag is true for camera captures, false for gallery picks, and
     * isPremium for the existing photo swatch.
     */
    public interface CoresDialogListener {
        void onDialogColorClick(DialogFragment dialog, int colorId);

        void onDialogPhotoClick(DialogFragment dialog, Uri uri, Bitmap bmp, boolean cameraOrFile);
    }
}
