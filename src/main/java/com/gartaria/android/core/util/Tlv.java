/*
 * Builds TLV records. Create_Header puts the type in the top two bits of the first byte and then
 * adds the identifier as one or two bytes. It then stores the length either in the low three bits
 * of that first byte or as one to three trailing bytes. lwm2m_opaqueToTLV places such a header in
 * front of raw content.
 */
package com.gartaria.android.core.util;

public final class Tlv {


    /** Tlv types */
    public enum Lwm2m_tlv_type {
        TLV_OBJECT_INSTANCE,
        TLV_RESSOURCE_INSTANCE,
        TLV_MULTIPLE_INSTANCE,
        TLV_RESSOURCE
    }

    //Create a TLV header
    public static byte[] Create_Header(Lwm2m_tlv_type type,int id,int length){
        // Header is 6 bytes max
        byte[] header = new byte[6];

        int header_size = 0;
        header[0] = 0;
        switch(type){
            case TLV_OBJECT_INSTANCE:
                break;
            case TLV_RESSOURCE_INSTANCE:
                header[header_size] |= 0x40;
                break;
            case TLV_MULTIPLE_INSTANCE :
                header[header_size] |= 0x80;
                break;
            case TLV_RESSOURCE:
                header[header_size] |= 0xC0;
                break;
            default:
                return null;
        }

        // Max Id is 65535
        if(id > 65535)
            return null;

        header_size += 1;

        // Identifiers above 255 set bit 0x20 of the first byte and are written big-endian in two
        // bytes, so id 300 gives 0x01, 0x2C.
        if(id>255){
            header[header_size - 1] |= 0x20;
            header[header_size] = (byte) ((id>>8) & 0xFF);
            header_size += 1;
            header[header_size] = (byte) (id & 0xFF);
            header_size += 1;
        }
        else{
            header[header_size] = (byte) id;
            header_size += 1;
        }

        // Length size is optimized with packed integer.
        if(length<=7){
            // Lengths up to 7 go straight into the low three bits, so a 5-byte resource with id 1
            // gets the header C5 01.
            header[0] += length;
        }
        else if (length<=255){
            header[0] |= 0x08;
            header[header_size] = (byte) length;
            header_size += 1;
        }
        else if(length<=65535){
            header[0] |= 0x10;
            header[header_size] = (byte) ((length>>8) & 0xFF);
            header_size += 1;
            header[header_size] = (byte) (length & 0xFF);
            header_size += 1;
        }
        else if(length<=16777215){
            header[0] |= 0x18;
            header[header_size] = (byte) ((length>>16) & 0xFF);
            header_size += 1;
            header[header_size] = (byte) ((length>>8) & 0xFF);
            header_size += 1;
            header[header_size] = (byte) (length & 0xFF);
            header_size += 1;
        }

        // Only the bytes actually used are copied, so the result is 2 to 6 bytes long.
        byte[] header_return = new byte[header_size];
        for(int i = 0; i < header_size; i++)
            header_return[i] = header[i];

        return header_return;
    }

    //Create a opaque TLV with an header from given content
    public static byte[] lwm2m_opaqueToTLV(Lwm2m_tlv_type type, int id, byte[] content){
        byte[] resultTLV = null;

        // The id is masked to 16 bits first, so ids above 65535 wrap instead of reaching the null
        // check: 65537 becomes 1.
        byte[] header = Create_Header(type,id&0xFFFF,content.length);
        if(header != null){
            resultTLV = new byte[header.length+content.length];
            int pos = 0;
            for(int i = 0; i < header.length; i++){
                resultTLV[pos] = header[i];
                pos++;
            }
            for(int i = 0; i < content.length;i++){
                resultTLV[pos] = content[i];
                pos++;
            }
        }

        return resultTLV;
    }
}
