package com.gartaria.android.device.device.impl.config

class ApiConstant {
    companion object {
        /**
         * Chunk size for single packet request
         */
        const val SINGLE_PACKET_CHUNK_SIZE = 192
    }
}
