/*
 * Stores chooser settings in private fields that are read through getters, and most of these
 * fields also have a setter that assigns the argument as given, with no checks, copies or logic
 * linking one field to another. Callers fill the object through the setters and later read it back
 * through the getters. The field v starts true, while every other field starts at Java's default
 * of false, 0, 0f or null.
 */
package com.codekidlabs.storagechooser.e;

import android.app.FragmentManager;
import android.content.SharedPreferences;

import com.codekidlabs.storagechooser.a_2;
import com.codekidlabs.storagechooser.b_2;

import java.util.ArrayList;

public class a {

    public FragmentManager a() {
        return a;
    }

    public void a(FragmentManager fragmentManager) {
        this.a = fragmentManager;
    }

    private FragmentManager a;

    public String b() {
        return b;
    }

    private String b;

    public boolean c() {
        return c;
    }

    /**
     * Writes field c, which c() reads; setter and getter letters do not line up, so match each
     * pair by the field it touches.
     */
    public void a(boolean selectFolders) {
        this.c = selectFolders;
    }

    public boolean d() {
        return d;
    }

    public void b(boolean selectFiles) {
        this.d = selectFiles;
    }

    private boolean c;
    private boolean d;

    public boolean e() {
        return f;
    }

    public void c(boolean multiSelect) {
        this.f = multiSelect;
    }

    private boolean f;

    public SharedPreferences f() {
        return g;
    }

    private SharedPreferences g;

    public int g() {
        return h;
    }

    private int h;

    private String i;

    public String h() {
        return i;
    }

    public boolean i() {
        return j;
    }

    public void d(boolean showHidden) {
        this.j = showHidden;
    }

    public boolean j() {
        return k;
    }

    public void e(boolean showFileSize) {
        this.k = showFileSize;
    }

    public boolean k() {
        return l;
    }

    public void f(boolean showSpace) {
        this.l = showSpace;
    }

    public String l() {
        return w;
    }

    /**
     * The overloads named a differ only by parameter type, so a bare null argument does not
     * compile without a cast, and an int literal such as a(12) widens to the float overload.
     */
    public void a(String emptyText) {
        this.w = emptyText;
    }

    private boolean j;
    private boolean k;
    private boolean l;
    private String w;
    private String o;

    public String m() {
        return o;
    }

    public void b(String label) {
        o = label;
    }

    public boolean n() {
        return m;
    }

    public void g(boolean cancelable) {
        this.m = cancelable;
    }

    public boolean o() {
        return n;
    }

    public void h(boolean showButtons) {
        this.n = showButtons;
    }

    private boolean m;
    private boolean n;
    private boolean B;

    public a_2 p() {
        return x;
    }

    public void a(a_2 listener) {
        this.x = listener;
    }

    private a_2 x;
    private boolean p;
    private boolean q;

    public b_2.b q() {
        return z;
    }

    public void a(b_2.b style) {
        this.z = style;
    }

    private b_2.b z;

    private ArrayList<String> A;

    /**
     * Returns the list object itself, so changes a caller makes to it show up in later calls.
     */
    public ArrayList<String> r() {
        return A;
    }

    public boolean s() {
        return p;
    }

    public void i(boolean autoDismiss) {
        this.p = autoDismiss;
    }

    public boolean t() {
        return q;
    }

    public void j(boolean showMenu) {
        this.q = showMenu;
    }

    public int[] u() {
        return y;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later writes to that array change
     * what u() returns.
     */
    public void a(int[] colors) {
        this.y = colors;
    }

    private int[] y;
    private float e;

    public float v() {
        return e;
    }

    public void a(float textSize) {
        this.e = textSize;
    }

    private String r;
    private String s;

    public String w() {
        return r;
    }

    public String x() {
        return s;
    }

    private boolean t;

    public boolean y() {
        return t;
    }

    public void k(boolean showTitle) {
        this.t = showTitle;
    }

    private boolean u;

    public boolean z() {
        return u;
    }

    public void l(boolean showInfo) {
        this.u = showInfo;
    }

    /**
     * Starts true, unlike every other field here, so A() reports true until m(false) is called.
     */
    private boolean v = true;

    public boolean A() {
        return v;
    }

    public void m(boolean showHeader) {
        this.v = showHeader;
    }
}
