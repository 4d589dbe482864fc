<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Digi Channel</title></head>
<body>
<h1 id="title"></h1>
<video id="player" controls width="900" height="450"></video>
<script>
var query = new URLSearchParams(location.search);
document.getElementById("title").textContent = query.get("title");
document.getElementById("player").src = query.get("video");
</script>
</body>
</html>
