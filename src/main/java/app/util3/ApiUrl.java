package app.util3;

public class ApiUrl {
  public String baseUrl = "";

  public ApiUrl() {
    this.baseUrl = "https://api.example/emcd";
  }

  public String buildUrl(String method)  {

    if (method.startsWith("http") || method.startsWith("www")) {
      throw new IllegalArgumentException("method can't contain full wa address");
    }

    StringBuilder path = new StringBuilder();
    path.append(baseUrl);
    path.append(method);
    return path.toString();
  }

}
