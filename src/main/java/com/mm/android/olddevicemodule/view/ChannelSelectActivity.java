/*
 * Reads the stored channels of the device named by the device_id extra, lists their names one per
 * row, and closes with the tapped channel's number as the channelNum result. The names list is
 * filled in the same order as channels, so a row's position is also its index in channels.
 */
package com.mm.android.olddevicemodule.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelDbManager;
import com.mm.android.olddevicemodule.base.DeviceBaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of a device (extra device_id) by name; the one tapped is the result ("channelNum").
 */
public class ChannelSelectActivity extends DeviceBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept final because the click listener below captures it; the tapped row's position
        // indexes straight into this list.
        final List<Channel> channels = ChannelDbManager.getInstance().getChannels(getIntent().getStringExtra("device_id"));
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            names.add(channel.getName());
        }
        // The list is built in code and set as the whole content, so no layout file is involved.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // RESULT_OK carries the channel number; finish() closes the screen right after.
                setResult(RESULT_OK, new Intent().putExtra("channelNum", channels.get(position).getNum()));
                finish();
            }
        });
        setContentView(list);
    }
}
