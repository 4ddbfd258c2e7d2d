/*
 * Empty FileProvider subclass; every behavior is inherited unchanged.
 */
package com.ixvorio.umgoutlinermobile;

import androidx.core.content.FileProvider;

public final class UMGOutlinerMobileFileProvider extends FileProvider
{
}
