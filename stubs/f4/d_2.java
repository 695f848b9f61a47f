// Stand-in for the Play-services completion listener under the minified name f4.d_2
// (OnCompleteListener).
package f4;

public interface d_2<T> {
    void a(i_2<T> task);
}
