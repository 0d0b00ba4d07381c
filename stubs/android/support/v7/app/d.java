// Stand-in for the support library's AppCompatActivity under its shortened name (served only as
// AAR archives).
package android.support.v7.app;

public class d extends AppCompatActivity {
}
