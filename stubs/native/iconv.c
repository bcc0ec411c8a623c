/* Stand-in for libiconv.so, which the native game links against: FanXian loads it first, and
   nothing in Java calls into it. */
int iconv_stand_in;
