/*
 * Checks protobuf wire behaviour of the generated SessionSettings. An enum number the code does
 * not know survives a parse and write, two copies of a message field merge, and a field set to its
 * default value is still written and reported as present.
 */
package com.obravio.vridge.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The wire rules that SessionSettings spells out.
 */
public class SessionSettingsTest {

    @Test
    public void unknownKindIsKeptAndWrittenBack() throws Exception {
        byte[] wire = {8, 99}; // field 1 (kind) = 99, a number Kind does not know
        SessionSettings message = SessionSettings.parser().parseFrom(wire);
        assertFalse(message.hasKind());
        // With 99 unknown, hasKind is false and getKind gives TUnknown. The number is still kept
        // as an unknown field, so toByteArray writes back the same two bytes.
        assertEquals(Kind.TUnknown, message.getKind());
        assertArrayEquals(wire, message.toByteArray());
    }

    @Test
    public void repeatedMessageFieldMergesIntoTheFirst() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        // Field 403 appears twice. The parser merges the second copy into the first, so fields set
        // in only one of the copies all survive.
        out.writeMessage(403, Trailer.newBuilder().setFrameNumber(7).setCodec(CodecType.H265).build());
        out.writeMessage(403, Trailer.newBuilder().setWidth(1920).build());
        out.flush();

        Trailer trailer = SessionSettings.parser().parseFrom(bytes.toByteArray()).getTrailer();
        assertEquals(7, trailer.getFrameNumber());
        assertEquals(CodecType.H265, trailer.getCodec());
        assertEquals(1920, trailer.getWidth());
    }

    @Test
    public void fieldSetToItsDefaultIsStillWritten() throws Exception {
        byte[] wire = SessionSettings.newBuilder().setPriority(0).build().toByteArray();
        // 16 is the tag of field 2 as a varint (2 << 3) and 0 is the value, so priority keeps
        // explicit presence.
        assertArrayEquals(new byte[]{16, 0}, wire);
        assertTrue(SessionSettings.parser().parseFrom(wire).hasPriority());
    }
}
