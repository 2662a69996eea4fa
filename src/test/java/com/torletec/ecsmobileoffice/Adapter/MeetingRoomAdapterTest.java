/*
 * Checks how MeetingRoomAdapter renders the FREE flag. A room marked "N" gets orange text and a
 * visible busy icon; a room marked "Y" gets Yellow2 text and the icon is hidden. The second row
 * reuses the first row's view, so the test also proves the adapter resets both colour and
 * visibility rather than relying on a fresh layout.
 */
package com.torletec.ecsmobileoffice.Adapter;

import android.view.View;
import android.widget.TextView;

import com.torletec.ecsmobileoffice.OfficeTestBase;
import com.torletec.ecsmobileoffice.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

public class MeetingRoomAdapterTest extends OfficeTestBase {

    @Test
    public void freeFlagColoursTheRoomAndHidesTheBusyIcon() {
        ArrayList<HashMap<String, Object>> rooms = new ArrayList<>();
        for (String[] r : new String[][]{{"3F-Alpha", "N"}, {"3F-Beta", "Y"}}) {
            HashMap<String, Object> room = new HashMap<>();
            room.put("ROOM", r[0]);
            room.put("FREE", r[1]);
            rooms.add(room);
        }
        // The null key pairs with ivWFNotFree, whose visibility the assertions tie to FREE rather
        // than to its own data column.
        MeetingRoomAdapter adapter = new MeetingRoomAdapter(null, context, rooms, R.layout.detail_meetingroom,
                new String[]{"ROOM", "FREE", null}, new int[]{R.id.tvRoom, R.id.tvRoomFree, R.id.ivWFNotFree});

        View busy = adapter.getView(0, null, null);
        assertEquals("3F-Alpha", ((TextView) busy.findViewById(R.id.tvRoom)).getText().toString());
        assertEquals(context.getColor(R.color.colorOrange), ((TextView) busy.findViewById(R.id.tvRoom)).getCurrentTextColor());
        assertEquals(View.VISIBLE, busy.findViewById(R.id.ivWFNotFree).getVisibility());

        View free = adapter.getView(1, busy, null);  // the busy room's row, recycled
        assertEquals("3F-Beta", ((TextView) free.findViewById(R.id.tvRoom)).getText().toString());
        assertEquals(context.getColor(R.color.Yellow2), ((TextView) free.findViewById(R.id.tvRoom)).getCurrentTextColor());
        assertEquals(View.GONE, free.findViewById(R.id.ivWFNotFree).getVisibility());
    }
}
