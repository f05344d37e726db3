/* The _neon build of the native_video stand-in, which the code loads on ARMv7 with NEON: the same source. */
#include "native_video.c"
