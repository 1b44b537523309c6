/*
 * initArguments finds the device, refresh loads the city list from raw JSON, and loadSetting reads
 * the device's stored place into saved. selected is the place currently on screen. setLocation,
 * locate and a successful load all replace it. isModified compares it with saved, and save writes
 * it and, on success, makes it the new saved. Device requests use TimedTaskHandler, whose onStart
 * and onFinish show and hide the progress dialog around each request.
 */
package com.mm.android.devicemodule.devicemanager.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.WeatherSettingContract;
import com.mm.android.devicemodule.devicemanager.entity.CityInfo;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.TimedTaskHandler;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The place a voice-interaction device tells the weather for: the places offered are the app's
 * res/raw/device_weather_cities list; the device keeps the chosen one (config "weatherLocation",
 * as JSON; empty while none is set).
 */
public class WeatherSettingPresenter<T extends WeatherSettingContract.View> extends BasePresenter<T> implements WeatherSettingContract.Presenter {
    private final DeviceModel model = new DeviceModel();
    private DHDevice device;
    /**
     * Empty until refresh succeeds; locate refuses to run while it is empty.
     */
    private List<CityInfo> cities = new ArrayList<>();
    /**
     * An empty place stands for "none set"; selected starts as the same object, so isModified
     * begins false.
     */
    private CityInfo saved = new CityInfo("", "", "");
    private CityInfo selected = saved;

    public WeatherSettingPresenter(T view) {
        super(view);
    }

    @Override
    public void initArguments(Bundle arguments) {
        device = arguments == null ? null : UnifiedApi.getDeviceCacheManager().getDevice(arguments.getString("device_id"));
    }

    @Override
    public DHDevice getDevice() {
        return device;
    }

    @Override
    public void refresh() {
        T view = viewRef.get();
        // Without a context the raw resource cannot be opened, and the previous list is kept.
        if (view == null || view.getContextInfo() == null) {
            return;
        }
        try (InputStreamReader reader = new InputStreamReader(view.getContextInfo().getResources().openRawResource(R.raw.device_weather_cities))) {
            // On an IOException the previous list is kept.
            cities = new Gson().fromJson(reader, new TypeToken<List<CityInfo>>() { }.getType());
        } catch (IOException ignored) {
        }
    }

    @Override
    public void loadSetting() {
        // device must have been found by initArguments; a null device fails here, and in save.
        model.getDeviceConfig(device.getDeviceId(), "weatherLocation", new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            protected void onFinish() {
                dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what != 1) {
                    viewRef.get().showToastInfo(R.string.device_manager_load_failed);
                    return;
                }
                String json = (String) msg.obj;
                // An empty config means no place is stored, so an empty CityInfo is used instead
                // of parsing JSON.
                saved = json.isEmpty() ? new CityInfo("", "", "") : new Gson().fromJson(json, CityInfo.class);
                setLocation(saved.getProvince(), saved.getCity(), saved.getCounty());
            }
        });
    }

    @Override
    public boolean isModified() {
        return !selected.isSame(saved);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void locate() {
        T view = viewRef.get();
        LocationManager locations = (LocationManager) view.getContextInfo().getSystemService(Context.LOCATION_SERVICE);
        Location here = null;
        // Only enabled providers are asked; of their last known fixes, the one with the latest
        // time wins. No new fix is requested.
        for (String provider : locations.getProviders(true)) {
            Location last = locations.getLastKnownLocation(provider);
            if (last != null && (here == null || last.getTime() > here.getTime())) {
                here = last;
            }
        }
        // Neither a fix nor a city list means there is nothing to compare, so the locate-failed
        // toast is shown.
        if (here == null || cities.isEmpty()) {
            view.showToastInfo(R.string.device_manager_locate_failed);
            return;
        }
        CityInfo nearest = null;
        // Starting at Float.MAX_VALUE makes the first city the nearest until a closer one appears,
        // so nearest is set whenever the list is non-empty.
        float nearestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (CityInfo city : cities) {
            Location.distanceBetween(here.getLatitude(), here.getLongitude(), city.getLatitude(), city.getLongitude(), distance);
            if (distance[0] < nearestDistance) {
                nearestDistance = distance[0];
                nearest = city;
            }
        }
        // The nearest city becomes the selection, but nothing is saved until save runs.
        setLocation(nearest.getProvince(), nearest.getCity(), nearest.getCounty());
    }

    @Override
    public List<CityInfo> getCityList() {
        return cities;
    }

    @Override
    public CityInfo getSelectedLocation() {
        return selected;
    }

    @Override
    public void setLocation(String province, String city, String county) {
        selected = new CityInfo(province, city, county);
        T view = viewRef.get();
        if (view != null) {
            // An empty name shows the no-location text instead of a blank field.
            view.setSearchText(selected.getName().isEmpty() ? view.getContextInfo().getString(R.string.device_manager_weather_no_location) : selected.getName());
        }
    }

    @Override
    public void save() {
        // The choice is captured now, so a selection made while the request runs is not recorded
        // as saved.
        final CityInfo chosen = selected;
        MessageCallback callback = new TimedTaskHandler<T>(viewRef) {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            protected void onFinish() {
                dismissProgressDialog();
            }

            @Override
            protected void handleBusiness(Message msg) {
                if (msg.what == 1) {
                    saved = chosen;
                    viewRef.get().showToastInfo(R.string.device_manager_save_success);
                    viewRef.get().onSaveResult();
                } else {
                    viewRef.get().showToastInfo(R.string.device_manager_save_failed);
                }
            }
        };
        model.setDeviceConfig(device.getDeviceId(), "weatherLocation", new Gson().toJson(chosen), callback);
    }
}
