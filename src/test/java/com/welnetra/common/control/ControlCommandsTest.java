package com.welnetra.common.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The command JSON the app sends to devices (ACTION/VALUE, GDC queries, sub-device binding, PTZ, pairing). */
@RunWith(RobolectricTestRunner.class)
public class ControlCommandsTest {

    /**
     * Each value keeps its Java type in the JSON. The int 60 stays a number and the string "0"
     * stays a string, so the assertions read them with getInt and getString respectively.
     */
    @Test
    public void setAndGetSimpleFields() throws Exception {
        JSONObject set = new JSONObject(ControlCommands.buildSimpleField("ok_unlock", 1));
        assertEquals("SET_SIMPLE_FIELD", set.getString("ACTION"));
        assertEquals(1, set.getJSONObject("VALUE").getInt("ok_unlock"));

        // Names pair with the following values in order: volume gets 60 and mute gets "0".
        JSONObject fields = new JSONObject(ControlCommands.buildSimpleFields(new String[]{"volume", "mute"}, 60, "0"));
        assertEquals(60, fields.getJSONObject("VALUE").getInt("volume"));
        assertEquals("0", fields.getJSONObject("VALUE").getString("mute"));

        JSONObject get = new JSONObject(ControlCommands.buildGetSimpleFields("power", "volume"));
        assertEquals("GET_SIMPLE_FIELD", get.getString("ACTION"));
        // A GET joins the field names with commas into one string. It does not send a JSON array.
        assertEquals("power,volume", get.getString("VALUE"));
        // With no field names there is no command at all: the result is null, not an empty VALUE.
        assertNull(ControlCommands.buildGetSimpleFields());
        // A command built from an action alone carries no VALUE key.
        assertFalse(new JSONObject(ControlCommands.buildActionOnly("GET_VOICE_STATUS")).has("VALUE"));

        JSONObject nested = new JSONObject(ControlCommands.buildNestedSimpleField("user", "name", "Tom"));
        assertEquals("Tom", nested.getJSONObject("VALUE").getJSONObject("user").getString("name"));
    }

    @Test
    public void subDeviceQueriesBindingPtzAndPairing() throws Exception {
        JSONObject gdc = new JSONObject(ControlCommands.buildSubdevGdc("S1", new String[]{"lock_status", "battery"}));
        assertEquals("S1", gdc.getString("subdev_id"));
        assertEquals("battery", gdc.getJSONArray("GDC").getString(1));
        // A null sub-device id leaves the subdev_id key out rather than writing null.
        JSONObject optional = new JSONObject(ControlCommands.buildOptionalSubdevGdc(null, new String[]{"battery"}));
        assertFalse(optional.has("subdev_id"));

        JSONObject bind = new JSONObject(ControlCommands.buildBindSubdev(1, "A", "B")).getJSONObject("bind_subdev");
        assertEquals(1, bind.getInt("action"));
        assertEquals(2, bind.getJSONArray("subdev_list").length());

        JSONObject ptz = new JSONObject(ControlCommands.buildPdzStart(3, 0));
        assertEquals("SET_PDZ_START", ptz.getString("ACTION"));
        assertEquals(3, ptz.getJSONObject("VALUE").getInt("direction"));

        JSONObject search = new JSONObject(ControlCommands.buildPairModule(1, 60, 2)).getJSONObject("pair_module");
        assertEquals(60, search.getInt("exit_time"));
        JSONObject stop = new JSONObject(ControlCommands.buildPairModule(0, 60, 2)).getJSONObject("pair_module");
        // Stopping pairing (0) omits exit_time, while searching (1) carries it.
        assertFalse(stop.has("exit_time"));

        JSONObject countdown = new JSONObject(ControlCommands.buildGatewayAddCountdownTask("D1", "300", "switch", "0", "", ""));
        assertEquals("0", countdown.getJSONObject("VALUE").getJSONObject("todo").getString("switch"));
        // Empty strings for the last two arguments leave "before" out of VALUE.
        assertFalse(countdown.getJSONObject("VALUE").has("before"));
        // No pairs gives an empty string, not null.
        assertTrue(ControlCommands.buildFromPairs(new String[]{}).isEmpty());
    }
}
