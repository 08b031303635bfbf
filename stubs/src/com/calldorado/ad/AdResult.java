// Stand-in for the Calldorado SDK's ad result (the ads code hands on only null).
package com.calldorado.ad;

public class AdResult {
}
