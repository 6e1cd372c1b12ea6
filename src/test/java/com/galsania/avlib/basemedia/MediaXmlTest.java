package com.galsania.avlib.basemedia;

import static org.junit.Assert.assertEquals;

import com.galsania.avlib.util.XmlReader;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class MediaXmlTest {

    /**
     * Collects every child of the root "request" element in document order. LinkedHashMap keeps
     * that order, so the toString comparisons also check field order.
     */
    private static Map<String, String> read(String xml) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        XmlReader reader = new XmlReader();
        reader.setInput(xml);
        int event = reader.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && !"request".equals(reader.getName())) {
                String name = reader.getName();
                fields.put(name, reader.nextText());
            }
            event = reader.next();
        }
        return fields;
    }

    @Test
    public void commandsCarryEveryParameterAsReadableXml() throws Exception {
        // "CAM<&>1" must come back unchanged, so the builder must escape markup characters. A null
        // sync code becomes an empty element, read back as "".
        assertEquals("{client_id=PHO_1, device_id=CAM<&>1, sync_code=, flag=1}",
                read(MediaXml.jclink_mobile_link("PHO_1", "CAM<&>1", null, 1)).toString());
        assertEquals("{client_id=PHO_1, device_id=CAM1, password=123456, crid=9, moment_id=10, channel=0, type=6, ext={\"a\":1}}",
                read(MediaXml.jclink_mobile_add_stream("PHO_1", "CAM1", "123456", 9, 10, 0, 6, "{\"a\":1}")).toString());
        assertEquals("{user_id=0, enable=1, device_id=CAM1, protocol=2}",
                read(MediaXml.intercomOnOff("0", true, "CAM1", 2)).toString());
    }
}
