/*
 * An empty TitleAct screen that GCActivity opens for the 群组 entry.
 */
package com.uu.microblog.Activities;

import com.uu.microblog.utils.TitleAct;

public class GC_qunzu extends TitleAct
{
}
