package br.com.zenlato.poker.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.zenlato.poker.R;
import br.com.zenlato.widget.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utils for sharing the player's score
 */
public abstract class ShareScoreUtils {
    /**
     * Mime type for JPEG Image
     */
    public static final String IMAGE_MIME_TYPE = "image/jpeg";

    /**
     * The file name is fixed, so each share overwrites the previous image.
     */
    public static final String TEMP_IMAGE_FILENAME = "shareTempImage.jpeg";

    public static final boolean LOLLIPOP_OR_BETTER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;


    /**
     * Start the share chooser with a screenshot of the specified player's score.
     *
     * @param context current context
     * @param player the player image
     * @param pts how much pts the player have
     */
    public static void startShareIntent(Context context, Drawable player, int pts) {
        Intent shareIntent = getShareIntent(context, player, pts);

        // Start the specified activity
        // and prompt the user to select an app to help him share the image
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_with)));
    }

    /**
     * Inflating, drawing and writing the file all run on the calling thread.
     */
    public static Intent getShareIntent(Context context, Drawable player, int pts) {
        View shareView = inflateShareView(context, player, pts);
        File fileImageTemp = saveShareViewToBitmapFile(shareView);
        return createShareIntent(fileImageTemp);
    }

    @NonNull
    private static View inflateShareView(Context context, Drawable player, int pts) {
        // Inflate the shared view, it's the view that will be screenshot
        View view = LayoutInflater.from(context).inflate(R.layout.share_view, null, false);

        // Fill the view with player data
        CircleImageView player1View = (CircleImageView) view.findViewById(R.id.player1View);
        player1View.setImage(player);

        TextView player1Pts = (TextView) view.findViewById(R.id.player1Pts);
        player1Pts.setText(String.valueOf(pts));

        // Fix the shared view's measures
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The view is detached, so it has no size until it is measured and laid out. UNSPECIFIED
        // lets it take its desired size, then layout forces the full screen size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Screenshot the shared view
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        return view;
    }

    @NonNull
    private static File saveShareViewToBitmapFile(View view) {
        // This is the public Downloads folder, so other apps can open the file through a file URI.
        // Writing here needs external storage write permission.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        File fileImageTemp = new File(downloadDir, TEMP_IMAGE_FILENAME);

        // Create a temp jpeg bitmap file, so that the share apps can read it
        try {
            // The file is deleted and then created so it always starts empty before the JPEG is
            // written.
            if (fileImageTemp.exists())
                fileImageTemp.delete();

            fileImageTemp.createNewFile();
            FileOutputStream fos = new FileOutputStream(fileImageTemp);

            Bitmap bitmap = view.getDrawingCache();
            // JPEG quality is 80 on a 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileImageTemp;
    }

    private static Intent createShareIntent(File fileImageTemp) {
        // Create the share intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (LOLLIPOP_OR_BETTER) {
        }
        // When the task is reset, for example by relaunching from the launcher, the chooser and
        // share activity are cleared from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        intent.setType(IMAGE_MIME_TYPE);
        intent.putExtra(Intent.EXTRA_TEXT, "https://share.example/poker");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileImageTemp));
        return intent;
    }
}
