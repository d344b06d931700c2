/*
 * Lists the encoding names of one Codec.TYPE as plain text rows. The type is read from the intent
 * before the base class's onCreate runs, and getTitleText reads the same field.
 */
package unique.packagename.codec;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.base.BaseActivity;

/**
 * Lists the codecs of the type named by the "codecs_type" extra (a Codec.TYPE name, AUDIO when
 * absent).
 */
public class CodecActivity extends BaseActivity {

    public Codec.TYPE type = Codec.TYPE.AUDIO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String typeName = getIntent().getStringExtra("codecs_type");
        if (typeName != null) {
            // valueOf is case-sensitive and throws IllegalArgumentException for any name other
            // than exactly AUDIO or VIDEO.
            type = Codec.TYPE.valueOf(typeName);
        }
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, type.names));
        setContentView(list);
    }

    @Override
    public String getTitleText() {
        // Every type other than VIDEO, which here means AUDIO, gets the audio title.
        return type == Codec.TYPE.VIDEO ? "Video codecs" : "Audio codecs";
    }
}
