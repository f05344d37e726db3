/*
 * Maps MIME types to file extensions for uploaded media. create returns the first constant whose
 * MIME string equals the given one, or None if none matches. A bucket argument only matters for
 * "video/mp4": in the Audio bucket it is read as audio/mp4 instead.
 */
package com.belmevia.sdk.thirdparty.amazon;

public enum AwsContentType {
        None(null,null),
        Png("image/png", "png"),
        Jpg("image/jpeg", "jpg"),
        Mp4Viedo("video/mp4", "mp4"),
        Three_GP("video/3gp", "3gp"),
        Three_GPP("video/3gpp", "3gp"),
        Wav("audio/wav", "wav"),
        Amr("audio/amr", "amr"),
        Aiff("audio/aiff", "aiff"),
        Mp4Audio("audio/mp4", "mp4"),
        Mp3Audio("audio/mpeg", "mp3"),
        Vcard("text/x-vcard", "vcf");
        
        
        private String  _mime;
        private String  _extension;
        private AwsBucket _bucket;

        AwsContentType(String mime, String extension){
                this(mime, extension, null);
        }

        AwsContentType(String mime, String extension, AwsBucket bucket){
            _mime           = mime;
            _extension      = extension;
            _bucket         = bucket;
    }
        
        public static AwsContentType create(String mime, AwsBucket bucket) {
        	if(mime == null)
        		return AwsContentType.None;
        	
        	for(AwsContentType ct : AwsContentType.values()) {
        		// None has a null MIME, so mime.equals never matches it; None is only returned by
        		// the fallback paths.
        		if(mime.equals(ct._mime)) {
        			// For example, mime "video/mp4" with bucket Audio gives Mp4Audio (extension
        			// "mp4"); any other bucket gives Mp4Viedo.
        			if(ct == Mp4Viedo && bucket == AwsBucket.Audio) {
        				return Mp4Audio;
        			}
        			return ct;
        		}
        				
        	}
        	return AwsContentType.None;
        }
        
        public String getExtension() {
            return _extension;
        }

        public String getMimeType() {
                return _mime;
        }
        
}
