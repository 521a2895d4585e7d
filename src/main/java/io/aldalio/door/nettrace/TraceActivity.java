/*
 * Screen where the user types an address, starts a trace on it and sees the output in a text view.
 * A back button closes the screen.
 */
package io.aldalio.door.nettrace;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.aldalio.door.R;
import io.aldalio.door.nettrace.Task.TraceTask;

public class TraceActivity extends AppCompatActivity {
    private Button traceButton;
    private EditText urlEditText;
    private TextView  resultTextView;
    private ImageView back;
    /**
     * Computed once when the class loads; it is empty when external storage is not mounted,
     * otherwise the DCIM/Camera path.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera" : ""; // 相机照片目录
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);
        traceButton = findViewById(R.id.bt_trace);
        urlEditText = findViewById(R.id.et_url);
        resultTextView = findViewById(R.id.tv_result);
        back = findViewById(R.id.back);
        traceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Concatenating with "" turns the Editable into a String; each click builds and
                // starts a new TraceTask, handing it the result view.
                new TraceTask(TraceActivity.this, "" + urlEditText.getText(), resultTextView).doTask();

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns the user to the previous screen.
                TraceActivity.this.finish();
            }
        });
    }
}
