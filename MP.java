import org.apache.http.entity.mime.MultipartEntity; import org.apache.http.entity.mime.content.*; import org.apache.http.impl.client.DefaultHttpClient; import org.apache.http.client.methods.HttpPost; import java.nio.charset.Charset; import java.io.File;
public class MP { public static void main(String[] a) throws Exception { MultipartEntity m = new MultipartEntity(); Charset cs = Charset.forName("UTF-8");
 m.addPart("username", new StringBody("1", cs)); m.addPart("file", new FileBody(new File("/tmp/h7/img.bin")));
 HttpPost p = new HttpPost("http://127.0.0.1:18080/x"); p.setEntity(m); try { new DefaultHttpClient().execute(p);} catch(Exception e){} } }
