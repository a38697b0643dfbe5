// Stand-in for the old Windows UI framework's Form, which can't be had here: an empty window
// class, enough for the program's code to build and run.
package com.ms.wfc.ui;

public class Form
{
}
