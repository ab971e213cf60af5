/*
 * The text field is filled from the content extra. On save, a GET goes through Net to the url
 * extra, carrying every value of the commonJsonStr object as a parameter and the edited text under
 * contentKey. A successful Result closes the screen with RESULT_OK; a failed one shows its msg and
 * keeps the text for another try.
 */
package net.duohuo.core.build;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.duohuo.core.net.Net;
import net.duohuo.core.net.Result;
import net.duohuo.core.net.Task;
import net.duohuo.magapp.R;

import java.util.Map;

/** The simple_edit screen: one text, saved to the site, then RESULT_OK. */
public class SimpleEditActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_edit);
        setTitle(getIntent().getStringExtra("title"));
        final EditText contentV = findViewById(R.id.content);
        contentV.setText(getIntent().getStringExtra("content"));
        findViewById(R.id.save).setOnClickListener(v -> {
            Net net = Net.url(getIntent().getStringExtra("url"));
            JSONObject common = JSON.parseObject(getIntent().getStringExtra("commonJsonStr"));
            // A missing commonJsonStr parses to null and adds nothing. The text is added last, so
            // it replaces any common value that has the same key.
            if (common != null) for (Map.Entry<String, Object> e : common.entrySet()) net.param(e.getKey(), e.getValue());
            net.param(getIntent().getStringExtra("contentKey"), contentV.getText().toString());
            net.get(new Task<Result>() {
                @Override
                public void onResult(Result result) {
                    if (result.success()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(SimpleEditActivity.this, result.msg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        });
    }
}
